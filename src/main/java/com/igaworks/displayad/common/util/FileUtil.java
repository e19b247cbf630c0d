/*
 * Writes bytes to app-private files and tests whether a path can be opened for reading; the shown
 * failures are logged rather than thrown.
 */
package com.igaworks.displayad.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static void writeFile(Context context, String file, byte[] value, FileMode fileMode) {
        FileOutputStream openFileOutput = null;
        // A null or other mode returns without opening anything.
        if (fileMode != FileMode.MODE_APPEND && fileMode != FileMode.MODE_PRIVATE) {
            return;
        }
        try {
            // 32768 is Context.MODE_APPEND, 0 is Context.MODE_PRIVATE
            if (fileMode == FileMode.MODE_APPEND) {
                // Append adds to an existing file; private mode replaces its contents.
                openFileOutput = context.openFileOutput(file, 32768);
            }
            else {
                openFileOutput = context.openFileOutput(file, 0);
            }
            openFileOutput.write(value);
        }
        catch (Exception e) {
            Logger.logException(Thread.currentThread(),e);;
        }
        finally {
            // The stream is closed even when writing failed; errors from close are ignored.
            if (openFileOutput != null) {
                try {
                    openFileOutput.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * True only if the path opens for reading, so a missing file, a directory or an unreadable
     * file gives false.
     */
    public static boolean fileExists(String fullPath) {
        boolean ret = false;
        FileInputStream fis = null;
        try {
			fis = new FileInputStream(new File(fullPath));
			ret = true;
		} catch (FileNotFoundException e) {
			Logger.logException(Thread.currentThread(),e);;
			ret = false;
		}
        finally
        {
        	// When opening failed, fis is still null, and the resulting exception from close is
        	// swallowed here.
        	try {
				fis.close();
			} catch (Exception e) {
			}
        }
        return ret;
    }
    
    public enum FileMode
    {
    	MODE_PRIVATE,
    	MODE_APPEND
    }
}
