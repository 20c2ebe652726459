/*
 * Holds one parsed message entry (code, message, explanation, action, level), filled field by
 * field by the manager in the same package.
 */
package com.eldelor.access.resource;

public class AccessMessageNode
{
    protected int code;

    protected String message = null;

    protected String explaination = null;

    protected String action = null;

    protected String level;

    protected String component = null;

    public void setCode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

}
