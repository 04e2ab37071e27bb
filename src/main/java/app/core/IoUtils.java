/*
 * Stream helpers. The closeQuietly overloads close an input stream, an output stream or a reader,
 * skipping null and printing any IOException. readToString and saveMap call them in finally blocks
 * so their streams are closed on every path.
 */
package app.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

public class IoUtils {
    public static void closeQuietly(InputStream inputStream){
        if(inputStream==null){
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readToString(InputStream inputStream){
        StringBuilder sb = new StringBuilder();
        // Reads with the platform default charset. readLine drops line terminators, so "a\nb"
        // comes back as "ab". Returns null if reading fails, and closing the reader also closes
        // inputStream.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        try {
            while((line = bufferedReader.readLine())!=null){
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }finally {
            IoUtils.closeQuietly(bufferedReader);
        }

        return sb.toString();
    }

    public static void closeQuietly(OutputStream outputStream){
        if(outputStream==null){
            return;
        }
        try {
            // Flushes before closing so buffered bytes are written first.
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void closeQuietly(Reader reader){
        if(reader==null){
            return;
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean saveMap(Map<String,String> map,File file){
        boolean ret = false;
        FileOutputStream os = null;
        try {
            // Overwrites the file, writing each entry as key=value followed by a pipe, in the
            // map's iteration order: {a=1, b=2} becomes "a=1|b=2|". Returns true only when both
            // the write and the flush succeed.
            os = new FileOutputStream(file);
            Iterator<String> ite = map.keySet().iterator();
            StringBuilder sb = new StringBuilder();
            while (ite.hasNext()){
                String key = ite.next();
                sb.append(key+"="+map.get(key)+"|");
            }
            os.write(sb.toString().getBytes());
            os.flush();
            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            IoUtils.closeQuietly(os);
        }
        return ret;
    }
}
