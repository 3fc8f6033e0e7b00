/*
 * Runs an endless loop on its own thread that finds recordings flagged needupload='1' in the app
 * database and uploads each one into a RecorderPlus folder on Drive, broadcasting a state code on
 * each pass. Each recording goes through a blocking chain: queryFolder, then createFolder when no
 * folder matched, then checkRemoteFile, uploadContents, createDriveFile and checkRemoteFile again.
 * Each step sends a request with a new or cleared callback and waits in its getResult. When
 * b().e() on the delivered result is false, the step sleeps five seconds and calls itself again. A
 * row is marked uploaded once a file with its name and the same size is found in the folder.
 */
package com.talbebex.recorderplus.drivesync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.google.android.gms.common.api.q;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.k;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.u;
import com.google.android.gms.drive.v;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class RecordingUploader implements Runnable {

	final DriveClientManager manager;
	
	public RecordingUploader(DriveClientManager manager) {
		this.manager = manager;
	}
	
	// Polls every five seconds for recordings that still need to be uploaded.
	@Override
	public void run() {
		// Rebuilds the client from the application context, using the same three a(...) calls as
		// DriveClientManager's constructor.
		if (manager.apiClient == null) {
			manager.apiClient = new q(
					manager.app.getBaseContext()).a(com.google.android.gms.drive.a.f)
					.a(com.google.android.gms.plus.d.c).a(com.google.android.gms.drive.a.b).b();
		}
		while (true) {
			// State 1 is broadcast when d() is false, 2 when no rows are pending and 3 when there
			// is no network; state 4 is sent from uploadContents.
			if (!manager.apiClient.d()) {
				manager.app.broadcastUploadState(1, 0, 0);
			} else {
				Cursor cursor = queryPendingRecordings();
				if (cursor.getCount() == 0) {
					manager.app.broadcastUploadState(2, 0, 0);
				} else if (!isNetworkAvailable()) {
					manager.app.broadcastUploadState(3, 0, 0);
				} else {
					// The path is prjfile, then the separator, then filename; for example, prjfile
					// /sdcard/rec and filename a.wav give /sdcard/rec/a.wav.
					while (cursor.moveToNext()) {
						String name = cursor.getString(cursor
								.getColumnIndex("filename"));
						String fileName = cursor.getString(cursor
								.getColumnIndex("prjfile"))
								+ File.separator + name;
						File file = new File(fileName);
						// A row whose file is gone is deleted rather than retried on the next
						// pass.
						if (!file.exists()) {
							deleteRecord(name);
							continue;
						}
						// The whole chain runs synchronously for this row before the cursor moves
						// on, because every step blocks on its callback.
						queryFolder("RecorderPlus", new FolderQueryCallback(this, name, file));
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) manager.app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, and that case counts
		// as unavailable.
		if(cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isAvailable();
		} else {
			return false;
		}
	}

	private Cursor queryPendingRecordings() {
		String query = "select prjfile,filename  from recording where needupload='1'";
		return manager.app.dbHelper.query(query);
	}

	private void deleteRecord(String filename) {
		manager.app.dbHelper.delete("recording",
				"filename=?", new String[] { filename });
	}

	private void markUploaded(String filename) {
		ContentValues cv = new ContentValues();
		// Writing false into needupload is how a row drops out of queryPendingRecordings.
		cv.put("needupload", false);
		manager.app.dbHelper.update("recording", cv,
				"filename=?", new String[] { filename });
	}

	// Looks up the app folder on Drive, creating it if it does not exist yet.
	private void queryFolder(String name, FolderQueryCallback callback) {
		// Matches the given name together with the folder MIME type string.
		Query query = new com.google.android.gms.drive.query.c()
				.a(com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.d.a, name))
				.a(com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.d.b,
						"application/vnd.google-apps.folder")).a();
		// Cleared because a retry reuses this callback; otherwise getResult would return the
		// previous delivery at once.
		callback.result = null;
		com.google.android.gms.drive.a.h.a(manager.apiClient, query).a(callback);
		if (!callback.getResult().b().e()) {
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			queryFolder("RecorderPlus", callback);
		} else {
			// No matching folder: create one, and CreateFolderCallback carries the original
			// request back into queryFolder.
			if (callback.result.c().b() == 0) {
				createFolder("RecorderPlus", new CreateFolderCallback(this, callback));
			} else {
				// When several folders match, the first entry in the result is used.
				DriveId folderId = callback.result.c().b(0).a();
				checkRemoteFile(folderId, callback.name, new FileQueryCallback(
						this, folderId, callback.name, callback.file));
			}
		}
	}

	private void createFolder(String name, CreateFolderCallback request) {
		u metadata = new v().b(name).a();
		// Clears the result, since this callback is reused across retries, so that getResult waits
		// for the new creation.
		request.setResult(null);
		com.google.android.gms.drive.a.h.b(manager.apiClient).a(
				manager.apiClient, metadata).a(request);
		if (!request.getResult().b().e()) {
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			createFolder("RecorderPlus", request);
		} else {
			// After creating the folder, the original lookup runs again so that the folder id
			// always comes from a query result.
			queryFolder("RecorderPlus", request.request);
		}
	}

	// Marks the recording as uploaded if a file of the same size is already in the folder, otherwise uploads it.
	private void checkRemoteFile(DriveId folderId, String name,
			FileQueryCallback fileQueryCallback) {
		k driveFolder = com.google.android.gms.drive.a.h.a(
				manager.apiClient, folderId);
		Query query = new com.google.android.gms.drive.query.c()
				.a(com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.d.a, name))
				.a();
		fileQueryCallback.result = null;
		// Searches only inside the given folder, by name.
		driveFolder.a(manager.apiClient, query).a(fileQueryCallback);
		if (!fileQueryCallback.getResult().b().e()) {
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			checkRemoteFile(fileQueryCallback.folderId, fileQueryCallback.name,
					fileQueryCallback);
		} else {
			// Sizes are compared with the local file length; a 25600-byte recording counts as
			// uploaded if any match reports b() equal to 25600.
			for (int i = 0; i < fileQueryCallback.result.c().b(); ++i) {
				if (fileQueryCallback.result.c().b(i).b() == fileQueryCallback.file
						.length()) {
					markUploaded(fileQueryCallback.name);
					return;
				}
			}
			// No match of equal size was found, so the bytes are written into new contents, which
			// the ContentsCallback carries on to createDriveFile.
			uploadContents(fileQueryCallback, new ContentsCallback(this,
					fileQueryCallback.folderId, fileQueryCallback.name,
					fileQueryCallback.file, fileQueryCallback));
		}
	}

	private void uploadContents(FileQueryCallback request,
			ContentsCallback contentsRequest) {
		contentsRequest.result = null;
		com.google.android.gms.drive.a.h.a(manager.apiClient).a(contentsRequest);
		if (!contentsRequest.getResult().b().e()) {
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			uploadContents(request, contentsRequest);
		} else {
			OutputStream out = contentsRequest.result.c()
					.b();
			try (FileInputStream in = new FileInputStream(contentsRequest.file)) {
				int readCount = 0;
				// Copies the file in 10240-byte chunks and broadcasts state 4 with the total
				// length and the bytes written so far.
				byte[] buffer = new byte[10 * 1024];
				long totalReadCount = 0;
				while ((readCount = in.read(buffer)) > 0) {
					out.write(buffer, 0, readCount);
					// Progress counts the chunk just written; a 25600-byte file reports 10240, 20480
					// and 25600.
					totalReadCount += readCount;
					manager.app.broadcastUploadState(4, contentsRequest.file.length(), totalReadCount);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Returning here leaves needupload set, so the recording is picked up again on a
				// later poll.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			createDriveFile(contentsRequest);
		}
	}

	private void createDriveFile(ContentsCallback request) {
		u metadata = new v().b(request.name)
				.a("audio/x-wav").a(true).a();
		// Stored in CreateFileCallback as startTime.
		long t1 = System.currentTimeMillis();
		k folder = com.google.android.gms.drive.a.h.a(
				manager.apiClient, request.folderId);
		CreateFileCallback fileCallback = new CreateFileCallback(this,
				t1, folder, metadata, request.result.c(),
				request.fileQueryCallback);
		folder.a(manager.apiClient, metadata,
				request.result.c()).a(fileCallback);
		if (!fileCallback.getResult().b().e()) {
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			fileCallback.folder.a(
					manager.apiClient,
					fileCallback.metadata,
					fileCallback.contents).a(fileCallback);

		} else {
			// Waits five seconds, then checks the folder again. That check marks the row uploaded
			// once a file of matching size is found, or uploads again if none is found.
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A new FileQueryCallback is built from the request's folderId, name and file, because
			// checkRemoteFile's retry path reuses those fields.
			checkRemoteFile(fileCallback.folder.a(),
					fileCallback.metadata.b(), new FileQueryCallback(this,
							request.folderId, request.name, request.file));
		}
	}
}
