/*
 * Static helpers that map a content hash to a path inside a resource directory and copy a stream
 * into a file. The copy goes through a sibling file with the suffix .part, which is renamed to the
 * target only after every byte is written.
 */
package de.rendavia.mticket.services.resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the downloaded resources. A resource file is named by the SHA-1 hash of its content,
 * so a resource that did not change is not downloaded again.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return the path of the file with the given content hash in the directory
     */
    public static String getPathForSha1(String directory, String sha1) {
        // For example, directory /files/res and hash ab12 give /files/res/ab12 on Android.
        return directory + File.separator + sha1;
    }

    /**
     * Writes the stream into the file, creating its directory if needed. The file is written
     * under a temporary name first, so a broken download never stands under the final name.
     *
     * @param closeStream whether the input stream is closed afterwards
     * @return the path of the written file
     */
    public static String writeStreamToFile(InputStream inputStream, File file, boolean closeStream) throws IOException {
        File directory = file.getParentFile();
        // A file given without a parent path has a null parent, so no directory is created for it.
        if (directory != null && !directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        File temp = new File(file.getPath() + ".part");
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // The output is closed even when reading fails, before the input may be closed in
                // the outer finally.
                out.close();
            }
        } finally {
            if (closeStream) {
                inputStream.close();
            }
        }
        // If the rename fails, the partial file is removed and the caller gets an IOException
        // instead of a path.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cannot write " + file);
        }
        return file.getPath();
    }
}
