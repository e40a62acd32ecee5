/*
 * Provides streams that discard all output or report end of input at once, plus reflective
 * factories that wrap them in a stream class whose constructor takes a single OutputStream or
 * InputStream. On any reflection failure the factories log the exception at SEVERE and return
 * null, so callers must handle a null result.
 */
package tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NullStream {
    /**
     * Drops every byte, and the array write methods inherited from OutputStream call this once per
     * byte, so they discard too.
     */
    public static final OutputStream out = new OutputStream() {
        public void write(int b) throws IOException {
            /* do nothing */
        }
    };
    /**
     * Returns -1 on every read, so any reader sees end of stream immediately.
     */
    public static final InputStream in = new InputStream() {
        public int read() throws IOException {
            return -1;
        }
    };

    /**
     * Needs a public constructor taking exactly OutputStream; PrintStream.class qualifies, for
     * example, and yields a PrintStream that writes nowhere.
     */
    public static <T extends OutputStream> T out(Class<T> clazz) {
        T res = null;
        try {
            Constructor<T> constr = clazz.getConstructor(OutputStream.class);
            res = constr.newInstance(out);
        } catch (InstantiationException ex) {
            Logger.getLogger(NullStream.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(NullStream.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(NullStream.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(NullStream.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(NullStream.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(NullStream.class.getName()).log(Level.SEVERE, null, ex);
        }
        return res;
    }

    public static <T extends InputStream> T in(Class<T> clazz) {
        T res = null;
        try {
            // Looks up a public constructor taking exactly InputStream, such as the one
            // BufferedInputStream has; a constructor whose parameter is a subtype is not found.
            Constructor<T> constr = clazz.getConstructor(InputStream.class);
            res = constr.newInstance(in);
        } catch (InstantiationException ex) {
            Logger.getLogger(NullStream.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(NullStream.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(NullStream.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(NullStream.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(NullStream.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            Logger.getLogger(NullStream.class.getName()).log(Level.SEVERE, null, ex);
        }
        return res;
    }
}
