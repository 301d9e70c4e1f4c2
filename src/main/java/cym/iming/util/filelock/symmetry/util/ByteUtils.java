/*
 * Turns an object into bytes with Java serialization and back again. The two methods are
 * symmetric, except that reading back resolves only the allowed classes, so bytes written from
 * other types fail to load with InvalidClassException.
 */
package cym.iming.util.filelock.symmetry.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * 对象与字节数组互转(Java 序列化)
 */
public class ByteUtils {

    public static byte[] convertToByteArray(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(object);
        // Closing flushes the ObjectOutputStream's buffer into bos; taking the bytes before this
        // could miss the end of the data.
        oos.close();
        return bos.toByteArray();
    }

    public static Object ByteToObject(byte[] bytes) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            // Only the file-lock model classes are read back; any other class in the data is refused.
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Array class names begin with "[", so arrays, even of model classes, are refused
                // as well.
                if (!desc.getName().startsWith("cym.iming.util.filelock.model.")) {
                    throw new InvalidClassException(desc.getName(), "not a file-lock class");
                }
                return super.resolveClass(desc);
            }
        };
        try {
            return ois.readObject();
        } finally {
            // Closes the stream even when readObject throws.
            ois.close();
        }
    }
}
