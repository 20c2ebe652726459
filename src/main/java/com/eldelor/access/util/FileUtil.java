/*
 * Reads a whole file into memory, writes a byte array to a file, and copies a file to a name not
 * already taken. Each method opens its own streams and hands them to StreamCloser in a finally
 * block, so that cleanup runs on both success and failure. IOExceptions are rethrown unchanged to
 * the caller. Instances hold no state.
 */
package com.eldelor.access.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File Utility for Reading Writing and Cloning 
 */
public class FileUtil {

    /**
     * Read File into byte Array.
     */
    public byte[] readFile(File target) throws IOException {

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;

        int read = -1;
        byte[] buffer = new byte[1024];

        try{
            fis = new FileInputStream(target);
            baos = new ByteArrayOutputStream();

            // Reads in 1024-byte chunks until read returns -1 at end of file; an empty file yields
            // an empty array.
            while((read = fis.read(buffer)) > 0) {
                baos.write(buffer, 0, read);
            }
        }catch(IOException e) {
            throw e;
        }finally{
            StreamCloser.closeInputStream(fis);
            StreamCloser.closeOutputStream(baos);
        }
        // The array is taken after the finally block; closing a ByteArrayOutputStream has no
        // effect on its contents.
        return baos.toByteArray();
    }

    /**
     * Write byte array into File
     */
    public void writeFile(byte[] fileBytes, File f, boolean append) throws IOException {
        FileOutputStream fos = null;
        
        try {
            // append true adds to the end of an existing file; false replaces its contents.
            fos = new FileOutputStream(f, append);
            fos.write(fileBytes);
            fos.flush();
        } catch (IOException e) {
            throw e;
        } finally {
            StreamCloser.closeOutputStream(fos);
        }
    }

    /**
     * Copy File according to specified direction
     */
    public void copy(String source, String target) throws IOException {

        File sourceFile = new File(source);
        FileInputStream  inputStream = null;
        FileOutputStream outputStream = null;
        int i = 0;
        String tmp = target;
        // The suffix is always added to the original target, so an existing "a.txt" leads to
        // "a.txt.0", then "a.txt.1", never "a.txt.0.1". The first name for which
        // SSOUtil.fileExists returns false is used.
        while (SSOUtil.fileExists(tmp))
        {
            tmp = target + "." + String.valueOf(i);
            i++;
        }
        target = tmp;

        try {
            inputStream  = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(target, false);
            
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // bytesRead counts the bytes read in each chunk, so a short last chunk is written
            // without leftover data from the previous fill of the buffer.
            while((bytesRead = inputStream.read(buffer, 0, 1024)) != -1){
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch(IOException e) {
            throw e;
        } finally {
            StreamCloser.closeInputStream(inputStream);
            StreamCloser.closeOutputStream(outputStream);
        }
    }
}
