/*
 * Drives the app's screens end to end under Robolectric: each test builds an activity, clicks its
 * views, follows the intents it starts through next(), and checks texts, toasts and stored
 * records. Records go straight into the database through save(). video() creates a file of a
 * chosen size whose duration metadata reads 125 s, so length texts can be checked without a real
 * recording. Work posted to the main looper runs only when a test idles it, which is why helpers
 * idle after starting a screen or changing a list.
 */
package com.ixletra.eduvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixletra.eduvideo.activity.EditVideoActivity;
import com.ixletra.eduvideo.activity.NewVideoActivity;
import com.ixletra.eduvideo.activity.VideoListActivity;
import com.ixletra.eduvideo.activity.VideoPlayerActivity;
import com.ixletra.eduvideo.activity.WelcomeActivity;
import com.ixletra.eduvideo.dao.DatabaseUtil;
import com.ixletra.eduvideo.entity.VideoRecord;
import com.orm.SugarContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EduVideoTest {

    @After
    public void tearDown() {
        // Resets Glide so that image loading set up in one test does not carry into the next.
        Glide.tearDown();
    }

    @Test
    public void startShowsBothControlsAndHidesTimer() {
        Activity welcome = welcome();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.img_new_video).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.img_share_edit_video).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.txt_timer).getVisibility());
    }

    @Test
    public void listShowsSavedVideosNewestFirst() throws Exception {
        // File a is 3 MiB and b is empty, and both report 125 s.
        save("First", "", video("a", 3));
        save("Second", "", video("b", 1));
        Activity list = myVideos();
        // Newest first and numbered downward: with two rows, row 0 shows 2 and row 1 shows 1.
        assertEquals("2. Second", rowText(list, 0, R.id.txt_title));
        assertEquals("1. First", rowText(list, 1, R.id.txt_title));
        // 125000 ms is 125 s, which is 2 minutes and 5 seconds.
        assertEquals("Length: 2 min, 5 sec", rowText(list, 1, R.id.txt_length));
        // Row 1 is First, whose file is 3 MiB.
        assertEquals("Size: 3 MB", rowText(list, 1, R.id.txt_size));
        ImageView thumbnail = rowView(list, 1).findViewById(R.id.img);
        // A drawable shows that a thumbnail was loaded for the row.
        assertNotNull(thumbnail.getDrawable());
        list.findViewById(R.id.img_back).performClick();
        assertTrue(list.isFinishing());
    }


    @Test
    public void newVideoCountsDownRecordsAndOpensEditScreen() throws Exception {
        Activity welcome = welcome();
        welcome.findViewById(R.id.img_new_video).performClick();
        TextView timer = welcome.findViewById(R.id.txt_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        // Idling 2.1 s at a time walks through the countdown, which shows 2 after the first step
        // and START after the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("2", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("START", timer.getText().toString());
        // Once the countdown ends, the welcome screen has started the recorder.
        Activity recorder = next(welcome);
        assertEquals(NewVideoActivity.class, recorder.getClass());
        // Robolectric shows no permission dialog, so the answer is delivered by hand; recording
        // still waits for the surface.
        answerPermissions(recorder, PackageManager.PERMISSION_GRANTED);
        SurfaceView surface = recorder.findViewById(R.id.surface_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The surface is created by hand: each callback registered on the fake holder, the
        // recorder among them, gets surfaceCreated, which now starts recording because permissions
        // are in.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Stop stores the record, starts the edit screen and closes the recorder.
        recorder.findViewById(R.id.btn_stop).performClick();
        assertTrue(recorder.isFinishing());
        List<VideoRecord> records = DatabaseUtil.getVideoList(recorder);
        assertEquals(1, records.size());
        File file = new File(records.get(0).getVideo_path());
        // The recording goes into "Edu Videos" under external storage, and the folder exists
        // because startRecording creates it.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Edu Videos"), file.getParentFile());
        assertTrue(file.getParentFile().isDirectory());
        // The recorder writes no file here: give the path the metadata that a recording has.
        video(file.getName(), 0);
        Activity edit = next(recorder);
        assertEquals(EditVideoActivity.class, edit.getClass());
        // The edit screen gets the stored record, id included, through the intent extra.
        assertEquals(records.get(0).getId(), ((VideoRecord) edit.getIntent().getParcelableExtra("video_record")).getId());
        // The record was stored without a name, so the edit screen shows "No Title".
        assertEquals("Title: No Title", text(edit, R.id.txt_title));
        // The 125 s from the metadata set just above gives 2 min, 5 sec.
        assertEquals("Length : 2 min, 5 sec", text(edit, R.id.txt_length));
    }

    @Test
    public void refusedPermissionClosesRecordingScreen() {
        // setup runs onCreate, which asks for the permissions.
        Activity recorder = Robolectric.buildActivity(NewVideoActivity.class).setup().get();
        answerPermissions(recorder, PackageManager.PERMISSION_DENIED);
        assertTrue(recorder.isFinishing());
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // A refusal stores no record.
        assertEquals(0, DatabaseUtil.getVideoList(recorder).size());
    }

    @Test
    public void searchFiltersByNameOrDescriptionAndEmptyShowsAll() throws Exception {
        save("Algebra", "", video("a", 0));
        save("Lesson", "about GEOMETRY", video("b", 0));
        Activity list = myVideos();
        EditText search = list.findViewById(R.id.et_search);
        search.setText("geometry");
        // "geometry" matches Lesson's description despite the different case, and "ALG" below
        // matches Algebra's name.
        assertEquals(1, rowsAfterFilter(list, 1));
        // The number is not tied to the record: a lone filtered row shows 2 whichever record it
        // is.
        assertEquals("2. Lesson", rowText(list, 0, R.id.txt_title));
        search.setText("ALG");
        assertEquals(1, rowsAfterFilter(list, 1));
        assertEquals("2. Algebra", rowText(list, 0, R.id.txt_title));
        // An empty search brings back both rows.
        search.setText("");
        assertEquals(2, rowsAfterFilter(list, 2));
    }

    @Test
    public void rowWithoutPathIsDeletedWithFileNotFound() throws Exception {
        save("Kept", "", video("a", 0));
        // Stored with a null path, and as the newest record it becomes row 0.
        save("Lost", "", null);
        Activity list = myVideos();
        rowView(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        // No screen was started for the missing file.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        // The click also removed the record that had no file.
        assertEquals(1, DatabaseUtil.getVideoList(list).size());
        assertEquals("1. Kept", rowText(list, 0, R.id.txt_title));
    }

    @Test
    public void rowOpensPlayerThatPlaysTheFile() throws Exception {
        String path = video("a", 0);
        save("Lesson", "", path);
        Activity player = player(myVideos(), 0);
        assertEquals(VideoPlayerActivity.class, player.getClass());
        VideoView videoView = player.findViewById(R.id.videoView);
        // The player is given the record's path as its video URI.
        assertEquals(path, shadowOf(videoView).getVideoURIString());
        Toolbar toolbar = player.findViewById(R.id.toolbar);
        assertTrue(toolbar.getNavigationIcon() != null);
        ArrayList<View> back = new ArrayList<>();
        // The toolbar's back button is found through its "Back" content description.
        toolbar.findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(player.isFinishing());

        VideoRecord lost = save("Lost", "", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video_record", lost);
        // A player opened for a record with a null path closes at once.
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get().isFinishing());
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        // It also removes that record, leaving only Lesson.
        assertEquals(1, DatabaseUtil.getVideoList(player).size());
    }

    @Test
    public void editSavesTitleDescriptionAndSizeAndBackCloses() throws Exception {
        String path = video("a", 0);
        VideoRecord record = save("Old", "", path);
        Activity player = player(myVideos(), 0);
        player.findViewById(R.id.img_edit).performClick();
        // peek leaves the intent queued so next() can still take it, and the copy builds a second
        // edit screen further down.
        Intent toEdit = shadowOf(player).peekNextStartedActivity();
        Activity edit = next(player);
        assertEquals("Old", text(edit, R.id.et_title));
        assertEquals("Length : 2 min, 5 sec", text(edit, R.id.txt_length));
        // The empty file shows 0 MB.
        assertEquals("Size: 0 MB", text(edit, R.id.txt_size));
        // Grows the file to 2 MiB before saving; the stored size of "2" shows that the size is
        // read again on save rather than kept from the loaded record.
        video("a", 2);
        ((EditText) edit.findViewById(R.id.et_title)).setText("Fractions");
        ((EditText) edit.findViewById(R.id.et_description)).setText("Part one");
        edit.findViewById(R.id.img_save).performClick();
        assertEquals("Video Updated", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // Reloaded from the database, so the checks see what was written, not the object in
        // memory.
        VideoRecord stored = VideoRecord.findById(VideoRecord.class, record.getId());
        assertEquals("Fractions", stored.getVideo_name());
        assertEquals("Part one", stored.getVideo_description());
        assertEquals("2", stored.getVideo_size());

        // A fresh edit screen from the same intent checks the back button on its own.
        Activity again = Robolectric.buildActivity(EditVideoActivity.class, toEdit).setup().get();
        again.findViewById(R.id.img_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void editPreviewOfRecordWithoutPathDeletesIt() {
        VideoRecord record = save("Lost", "", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class).putExtra("video_record", record);
        Activity edit = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        edit.findViewById(R.id.img).performClick();
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertEquals(0, DatabaseUtil.getVideoList(edit).size());
    }

    @Test
    public void deleteFromPlayerAndFromEditScreen() throws Exception {
        save("One", "", video("a", 0));
        save("Two", "", video("b", 0));
        // The controller is kept so that the list can be paused and resumed after the deletion.
        ActivityController<VideoListActivity> list = Robolectric.buildActivity(VideoListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Activity player = player(list.get(), 0);
        player.findViewById(R.id.img_delete).performClick();
        // The expected text includes the trailing space the screen puts in its toast.
        assertEquals("Video Deleted ", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        // The rows are counted only after the list has gone through pause and resume.
        list.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) list.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("1. One", rowText(list.get(), 0, R.id.txt_title));

        // Row 0 is now One, the only record left.
        Activity player2 = player(list.get(), 0);
        player2.findViewById(R.id.img_edit).performClick();
        Activity edit = next(player2);
        edit.findViewById(R.id.img_delete).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(0, DatabaseUtil.getVideoList(edit).size());
    }

    @Test
    public void shareSendsProviderUriToYouTubeFromPlayerAndEditScreen() throws Exception {
        // The space in the file name shows up encoded in the shared URI.
        save("Lesson", "", video("my lesson", 0));
        Activity player = player(myVideos(), 0);
        player.findViewById(R.id.img_share).performClick();
        assertShared(shadowOf(player).getNextStartedActivity());
        player.findViewById(R.id.img_edit).performClick();
        Activity edit = next(player);
        edit.findViewById(R.id.img_share).performClick();
        assertShared(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void recordsOutlastUpdateDeleteAndRestart() throws Exception {
        VideoRecord kept = save("Kept", "", video("a", 0));
        VideoRecord gone = save("Gone", "", video("b", 0));
        kept.setVideo_name("Renamed");
        DatabaseUtil.updateVideo(kept);
        // deleteVideo reports true when it removed the record.
        assertTrue(DatabaseUtil.deleteVideo(gone));
        // Reopens the database as a restart would, so the list below is read from storage.
        SugarContext.terminate();
        SugarContext.init(RuntimeEnvironment.getApplication());
        List<VideoRecord> records = DatabaseUtil.getVideoList(RuntimeEnvironment.getApplication());
        assertEquals(1, records.size());
        assertEquals("Renamed", records.get(0).getVideo_name());
        // The same id after reloading shows that the update changed the row in place.
        assertEquals(kept.getId(), records.get(0).getId());
    }

    @Test
    public void recordCrossesParcelWithEveryFieldAndId() {
        // "/x/y" does not exist, and save stores its size as "0", which the parcel check expects.
        VideoRecord record = save("Name", "Text", "/x/y");
        record.setVideo_duration("1 min, 0 sec");
        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the first field written.
        parcel.setDataPosition(0);
        VideoRecord copy = VideoRecord.CREATOR.createFromParcel(parcel);
        // The id must cross the parcel along with the other fields.
        assertEquals(record.getId(), copy.getId());
        assertEquals("Name|Text|0|1 min, 0 sec|/x/y", copy.getVideo_name() + "|" + copy.getVideo_description() + "|"
                + copy.getVideo_size() + "|" + copy.getVideo_duration() + "|" + copy.getVideo_path());
    }

    // helpers

    private static Activity welcome() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static Activity myVideos() {
        Activity welcome = welcome();
        welcome.findViewById(R.id.img_share_edit_video).performClick();
        return next(welcome);
    }

    /** Starts the activity that the given one started last. */
    private static Activity next(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each started screen is
        // followed only once; with nothing started, the null intent fails on the next line.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component, and the screen is built with that
            // intent so its extras reach it.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs work the new screen posted while it was being set up, such as loading its rows.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test.
            throw new AssertionError(e);
        }
    }

    private static Activity player(Activity list, int row) {
        // Clicking the row starts the player, which is then built from that intent.
        rowView(list, row).performClick();
        return next(list);
    }

    private static View rowView(Activity list, int row) {
        // The child index equals the row position only while the rows are laid out from the top;
        // these lists hold at most two rows.
        return ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(row);
    }

    /** Waits for the search filter, which runs on its own thread, to leave the expected rows. */
    private static int rowsAfterFilter(Activity list, int expected) throws InterruptedException {
        RecyclerView recyclerView = list.findViewById(R.id.recycler_view);
        // Up to 200 passes of 10 ms each, about 2 s, idling the main looper each time so the
        // filter's posted result is applied; it stops early once the count matches.
        for (int i = 0; i < 200 && recyclerView.getAdapter().getItemCount() != expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns the actual count, so if the wait runs out the caller's assert reports the real
        // number.
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView.getAdapter().getItemCount();
    }

    private static void answerPermissions(Activity recorder, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(recorder).getLastRequestedPermission();
        // Every requested permission gets the same result.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Calls the callback directly, since no dialog is shown to answer.
        recorder.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void assertShared(Intent intent) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.google.android.youtube", intent.getPackage());
        // The flag lets the receiving app read the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The space in "my lesson" appears as %20, and the file is served under the "edu_videos"
        // path of the app's provider.
        assertEquals("content://com.ixletra.eduvideo.provider/edu_videos/my%20lesson", intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("Lesson", intent.getStringExtra(Intent.EXTRA_TITLE));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(Activity list, int row, int id) {
        return ((TextView) rowView(list, row).findViewById(id)).getText().toString();
    }

    /** A file of the given size in MiB in the app's folder, whose metadata says 125 s. */
    private static String video(String name, int mebibytes) throws Exception {
        // The same folder the recorder writes to, so a recording's file name maps to the same
        // path.
        File file = new File(new File(Environment.getExternalStorageDirectory(), DatabaseUtil.getFolder()), name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength sets the exact size, so 3 gives 3145728 bytes and 0 an empty file; on an
            // existing file it resizes, as the edit test relies on.
            out.setLength(mebibytes * 1024L * 1024L);
        }
        // 125000 ms is registered for the file's URI, and the screens show it as 2 min, 5 sec.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
        return file.getPath();
    }

    private static VideoRecord save(String name, String description, String path) {
        VideoRecord record = new VideoRecord();
        record.setVideo_name(name);
        record.setVideo_description(description);
        record.setVideo_path(path);
        // The size is computed the way the recording screen does it, and insertVideo gives the
        // record its id.
        record.setVideo_size("" + DatabaseUtil.getFileSize(path));
        DatabaseUtil.insertVideo(record);
        return record;
    }
}
