/*
 * Loads a localized resource bundle once, lazily, and turns each of its entries into a message
 * node kept in a static table keyed by the bundle key. Every public lookup first checks whether
 * the bundle is loaded. If it is not, the lookup runs initResources, which picks the locale, opens
 * the bundle and rebuilds the table through setupMessages, parseMessage and setupMessageNode. The
 * base name and locale are static state read only during that first load, so setResourceBasename
 * and setLocale must run before the first lookup. Lookups for unknown keys return null, or -1 for
 * the integer code.
 */
package com.eldelor.access.resource;

import com.eldelor.access.util.KAStringTokenizer;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AccessMessageMgr
{
    /**
     * Shared by all lookups; it is created on the first load and cleared, not replaced, when the
     * bundle is loaded again.
     */
    protected static Hashtable messageList = null;
    
    /**
     * Null until the first successful load; this field is what every getter tests to decide
     * whether to initialize.
     */
    private static ResourceBundle resources;
    
    private static String m_baseName = null;

    /**
     * Used only when both language and country are set; otherwise the platform default locale
     * applies.
     */
    private static String m_language = null;

    private static String m_country = null;

    private static void setupMessages() throws Exception
    {
        String key = null;
        String msg = null;

        try
        {
            if(messageList == null)
                messageList = new Hashtable();
            else
                messageList.clear();

            // parseMessage sits in the loop's update clause, so it runs after each body pass with
            // the key and text just read; one malformed entry aborts the whole load.
            for(Enumeration en = resources.getKeys(); en.hasMoreElements(); parseMessage(key, msg))
            {
                key = (String)en.nextElement();
                // initResources has already set resources at this point, so getString does not
                // re-enter initialization.
                msg = getString(key);
            }

        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    private static boolean parseMessage(String key, String msg) throws Exception
    {
        String tokens[] = null;
        KAStringTokenizer st = null;

        try
        {
            // Each entry's text is a set of fields separated by '^'.
            st = new KAStringTokenizer(msg, "^");
            tokens = st.getTokens();

            setupMessageNode(key, tokens);

            return true;
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    private static void setupMessageNode(String key, String tokens[])
        throws NumberFormatException
    {
        AccessMessageNode node = null;

        if(messageList == null)
            throw new IllegalArgumentException("message list is empty");
        // A value such as 1001^Login failed^Bad password^Retry^ERROR, split into five tokens,
        // gives code 1001 and level ERROR; any other token count is rejected.
        if(tokens.length != 5)
            throw new IllegalArgumentException("message format is incorrect.");

        node = new AccessMessageNode();
        // A non-numeric first field throws NumberFormatException, which initResources turns into
        // an Error.
        node.code = Integer.parseInt(tokens[0]);
        node.message = tokens[1];
        node.explaination = tokens[2];
        node.action = tokens[3];
        node.level = tokens[4];

        // A repeated key replaces the earlier node.
        messageList.put(key, node);
    }

    /**
     * Takes effect only if called before the first lookup, because the locale is read once when
     * the bundle loads.
     */
    public static void setLocale(String language, String country)
    {
        m_language = language;
        m_country = country;
    }

    private static void initResources()
    {
        String language = null;
        String country = null;

        try
        {
            //getLocale from configure, if exists
            if(m_language != null && m_country != null)
            {
                language = m_language;
                country = m_country;
            }
            else
            //set the default language
            {
                language = Locale.getDefault().getLanguage();
                country = Locale.getDefault().getCountry();
            }

            //setup locale
            Locale currentLocale = new Locale(language, country);

            // A null base name or a missing bundle fails here; both end in one of the Errors
            // below.
            resources = ResourceBundle.getBundle(m_baseName, currentLocale);

            setupMessages();
        }
        catch(MissingResourceException e)
        {
            e.printStackTrace();
            throw new Error("Fatal Error: missing resource bundle: " + e.getClassName());
        }
        catch(Exception ex)
        {
            // Every loading failure becomes an Error, so the public getters declare no checked
            // exceptions.
            throw new Error("Fatal Error: cann't initialize resource bundle: " + ex.getClass());
        }
    }

    private static final String getString(String key)
    {
        return getString(key, null);
    }

    public static final void setResourceBasename(String baseName)
    {
        m_baseName = baseName;
    }

    public static final String getMessage(String key)
    {
        AccessMessageNode node = null;

        if(resources == null)
            initResources();

        if((node = (AccessMessageNode)messageList.get(key)) == null)
            return null;
        else
            return node.message;
    }

    public static final String getMessage(String key, String args[])
    {
        AccessMessageNode node;
        StringBuffer sb;
        String token[];

        // With no arguments the plain message is returned unchanged.
        if(args == null || args.length == 0)
            return getMessage(key);

        node = null;

        if(resources == null)
            initResources();

        if((node = (AccessMessageNode)messageList.get(key)) == null)
            return null;
        String msg = node.message;

        sb = new StringBuffer();
        // A trailing %s is appended so the text ends with a separator. Each piece the tokenizer
        // returns is then followed by the argument of the same index, except the last piece, and
        // null or empty arguments insert nothing.
        token = KAStringTokenizer.getTokens(msg + "%s", "%s");

        for(int i = 0; i < token.length; i++)
        {
            sb.append(token[i]);

            if(i != token.length - 1 && args[i] != null && !args[i].equals(""))
                sb.append(args[i]);
        }

        return sb.toString();
    }

    void replace(String first, String second)
    {
    }

    /**
     * Returns the numeric code as text, for example "1001", or null if the key is unknown.
     */
    public static final String getCode(String key)
    {
        AccessMessageNode node = null;

        if(resources == null)
            initResources();

        if((node = (AccessMessageNode)messageList.get(key)) == null)
            return null;
        else
            return String.valueOf(node.code);
    }

    /**
     * Returns -1 instead of null for an unknown key, since the result is a primitive int.
     */
    public static final int getCodeInt(String key)
    {
        AccessMessageNode node = null;

        if(resources == null)
            initResources();

        if((node = (AccessMessageNode)messageList.get(key)) == null)
            return -1;
        else
            return node.code;
    }

    public static final String getExplaination(String key)
    {
        AccessMessageNode node = null;

        if(resources == null)
            initResources();

        if((node = (AccessMessageNode)messageList.get(key)) == null)
            return null;
        else
            return node.explaination;
    }

    public static final String getAction(String key)
    {
        AccessMessageNode node = null;

        if(resources == null)
            initResources();

        if((node = (AccessMessageNode)messageList.get(key)) == null)
            return null;
        else
            return node.action;
    }

    public static final String getLevel(String key)
    {
        AccessMessageNode node = null;

        if(resources == null)
            initResources();

        if((node = (AccessMessageNode)messageList.get(key)) == null)
            return null;
        else
            return node.level;
    }

    /**
     * Returns the stored node itself, so changes a caller makes to it are seen by later lookups.
     */
    public static final AccessMessageNode getObject(String key)
    {
        AccessMessageNode node = null;

        if(resources == null)
            initResources();

        if((node = (AccessMessageNode)messageList.get(key)) == null)
            return null;
        else
            return node;
    }

    private static final String getString(String key, Object args[])
    {
        byte buf[];
        String msg;

        if(resources == null)
            initResources();

        try
        {
            buf = null;
            msg = resources.getString(key);
            // The bundle text is turned back into ISO-8859-1 bytes and decoded as UTF-8, so
            // entries saved as UTF-8 in a file the bundle read as Latin-1 come out as the intended
            // characters.
            buf = msg.getBytes("8859_1");

            try
            {
                msg = new String(buf, "UTF-8");
            }
            catch(UnsupportedEncodingException ex)
            {
                // Falls back to the platform default charset.
                msg = new String(buf);
            }

            if(args == null)
            {
                return msg;
            }
            else
            {
                // Reached only with arguments; MessageFormat fills {0}-style placeholders. Within
                // this class every call passes null.
                MessageFormat form = new MessageFormat(msg);
                return form.format(args);
            }
        }
        catch(MissingResourceException e)
        {
            throw new Error("Fatal Error: missing resource: " + e.getClassName());
        }
        catch(UnsupportedEncodingException ex)
        {
            throw new Error("Fatal Error: missing resource: ");
        }
    }

}
