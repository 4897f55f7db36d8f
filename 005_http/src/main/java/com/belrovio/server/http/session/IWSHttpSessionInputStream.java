package com.belrovio.server.http.session;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * This class derived from ObjectInputStream allows objects to be read using
 * a given ClassLoader. This implementation is needed for re-creating IWSHttpSession
 * objects from persistent storage.
 *
 */
class IWSHttpSessionInputStream extends ObjectInputStream {
    private ClassLoader _classLoader;

    /**
     * Presents contents of an InputStream in a deserialized manner using the
     * application's ClassLoader.
     * @param in InputStream that should be wrapped by this class
     * @param classLoader ClassLoader for mapping input bytes to objects
     * @throws IOException if an I/O error occurs while reading the stream header
     */
    IWSHttpSessionInputStream(InputStream in, ClassLoader classLoader) throws IOException {
        // The superclass constructor reads the stream header, which is why this constructor can
        // throw IOException.
        super(in);
        _classLoader = classLoader;
    }
    
    /**
     * This method converts a type descriptor to a <code>Class</code> object using
     * the ClassLoader given to this stream.
     * @param desc ObjectStreamClass representing the class to convert to Class
     * @return Class converted using right ClassLoader
     * @throws ClassNotFoundException if the corresponding Class for the 
     * given ObjectStreamClass wasn't found
     * @throws IOException An I/O error has occurred.
     */
    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // Classes are looked up without being initialized. A null loader means the bootstrap
        // loader, so application classes would not be found.
        return Class.forName(desc.getName(), false, _classLoader);
    }
}
