/*
 * Reads a whole text file into one string, line by line, in the platform's default charset.
 */
package com.mellezo.ejianli.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 文件读取
 */
public class FileUtils {

    /**
     * 读出文本文件的全部内容，文件不存在或读不了时返回 ""
     */
    public static String readFile(String path) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, gets "\n", so a file "a\nb" reads as
                // "a\nb\n", and "\r\n" endings become "\n".
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            // An error after opening keeps the lines read so far; a missing file gives "".
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
