/*
 * Pairs a plan id with its download address and local file. download fetches the bytes through
 * ContentClient, writes them to a ".part" file beside the target and renames that into place,
 * retrying after an IOException. After the last failed attempt it throws MenuLoadException with
 * the last error as its cause.
 */
package app.galtador.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image file of a network plan: the address it is downloaded from and the file it is kept in
 * (named by the plan's id in the content manager's map folder).
 */
public final class MapFile {

    private final String planId;
    private final String url;
    private final File file;

    public MapFile(String planId, String url, File file) {
        this.planId = planId;
        this.url = url;
        this.file = file;
    }

    public String getPlanId() {
        return this.planId;
    }

    public String getUrl() {
        return this.url;
    }

    public File getFile() {
        return this.file;
    }

    /**
     * Downloads the file, trying up to the given number of times. The file appears only once it
     * is complete, so a plan is never taken for downloaded while its download runs.
     */
    public void download(int attempts) throws MenuLoadException {
        IOException last = null;
        // There is always at least one try: 0 or negative attempts still download once, and 3
        // allows up to three.
        for (int i = 0; i < Math.max(1, attempts); i++) {
            try {
                byte[] data = ContentClient.get(this.url).body;
                // The folder may not exist yet. mkdirs' result is not checked; a missing folder
                // shows up as an IOException when the stream is opened.
                this.file.getParentFile().mkdirs();
                File temp = new File(this.file.getPath() + ".part");
                try (FileOutputStream out = new FileOutputStream(temp)) {
                    out.write(data);
                }
                // A failed rename counts as a failed attempt, and the loop tries again.
                if (!temp.renameTo(this.file)) {
                    throw new IOException("cannot write " + this.file);
                }
                return;
            } catch (IOException e) {
                last = e;
            }
        }
        throw new MenuLoadException("cannot download plan " + this.planId, last);
    }
}
