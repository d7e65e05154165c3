/*
 * Wraps a Google Drive client so that folder creation, text file creation, listing and content
 * updates run off the caller's thread. Each public async method hands a private blocking call to
 * the helper's single-thread executor. Operations started from one helper therefore run one at a
 * time in submission order and report their outcome through a Task. The Drive client is kept in a
 * static field that the constructor overwrites, so every helper instance uses the client passed
 * most recently.
 */
package app.dialog;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import com.google.api.client.http.ByteArrayContent;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveServiceHelper {
    /**
     * One worker thread per helper, so submitted Drive calls execute sequentially.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private static Drive driveService;
    private final String tag = "DriveServiceHelper";

    public DriveServiceHelper(Drive driveService) {
        this.driveService = driveService;
    }

    /**
     * Creates a plain-text file with the given name in the folder parentId. Returns the id Drive
     * assigns.
     */
    private static String createTextFile(String parentId, String name) throws IOException {
        File file = new File()
                .setParents(Collections.singletonList(parentId))
                .setMimeType("text/plain")
                .setName(name);

        // execute() blocks until Drive responds, which is why it is only reached through the
        // executor.
        File googleFile = driveService.files().create(file).execute();

        if (googleFile == null) {
            throw new IOException("Null result when requesting file creation.");
        }

        return googleFile.getId();
    }

    /**
     * Creates a folder named dir directly under the Drive root, addressed by the alias "root", and
     * returns its id.
     */
    private static String createFolder(String dir) throws IOException {
        File file = new File()
                .setParents(Collections.singletonList("root"))
                .setMimeType("application/vnd.google-apps.folder")
                .setName(dir);

        File googleFile = driveService.files().create(file).execute();

        if (googleFile == null) {
            throw new IOException("Null result when requesting folder creation.");
        }

        return googleFile.getId();
    }

    private static FileList queryFiles() throws IOException {
        // Lists files in the regular Drive space, excluding trashed ones. Only the first page the
        // service returns is fetched, since no page token is followed.
        return driveService.files().list().setSpaces("drive").setQ("trashed = false").execute();
    }

   /**
    * fileId is the id of the file to update. The file is renamed to title and its content
    * replaced with plain text.
    */
   private static Void updateFileContent(String title, String content, String fileId) throws IOException {

        File metadata = new File()
                .setName(title);

        // The new name and the text/plain content are sent together in a single update request.
        ByteArrayContent contentBody = ByteArrayContent.fromString("text/plain", content);

       driveService.files().update(fileId, metadata, contentBody).execute();

        // Returns null only to fit the Task<Void> type that Tasks.call produces here.
        return null;
    }

    public Task<String> createTextFileAsync(String title, String parentId) {
        // Arguments are reordered here: the public method takes the title first, while the private
        // one takes the parent id first.
        return Tasks.call(executor, () -> createTextFile(parentId, title));
    }

    public Task<String> createFolderAsync(String dir) {
        return Tasks.call(executor, () -> createFolder(dir));
    }
    public Drive getDriveService() {
        return driveService;
    }

    public Task<FileList> queryFilesAsync() {
        return Tasks.call(executor, DriveServiceHelper::queryFiles);
    }

    public Task<Void> updateFileAsync(String fileId, String title, String content) {
        return Tasks.call(executor, () -> updateFileContent(title, content, fileId));
    }
}
