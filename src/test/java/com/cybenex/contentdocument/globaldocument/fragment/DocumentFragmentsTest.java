/*
 * Opens document menus in AppContentActivity through a menu deep link and checks what they show
 * and do, against a local StandInServer. setUp saves a domain and a token. openMenu builds the
 * activity and waits until the wanted fragment has a view. rows reads the shown names once the
 * list has the expected count, and called searches the server's call log for a GET with given
 * parameters. welcomeGuide taps the first row and takes the document from the options sheet's
 * arguments. Tests pass that document to onOptionSelected, where 1 downloads and 2 opens, and
 * check the DownloadManager shadow, dialogs or started activities.
 */
package com.cybenex.contentdocument.globaldocument.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.app.model.DomainModel;
import com.cybenex.base.model.UserData;
import com.cybenex.contentdocument.fragment.ContentDocumentFragment;
import com.cybenex.contentdocument.models.DocumentListModel;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.preferences.NewPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import resources.AppConfig;
import resources.IdRes;
import stubs.server.StandInServer;
import testing.Waits;
import utils.AppUtils;

/** The document menus: browse, sort, search and open folders; download a document or open the one already downloaded. */
@RunWith(RobolectricTestRunner.class)
public class DocumentFragmentsTest {

    private StandInServer server;
    private AppContentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("app.server_url", server.url());
        DomainModel hub = new DomainModel();
        hub.setId(7);
        hub.setDomain("acme");
        hub.setTitle("Acme");
        // The domain is saved before any menu opens, so each test's screen runs under this hub.
        AppConfig.saveDomain(RuntimeEnvironment.getApplication(), hub);
        NewPreferenceHelper.userToken = "token-ada";
    }

    @After
    public void tearDown() {
        System.clearProperty("app.server_url");
        server.close();
    }

    /**
     * Replaces the activity field, so fragment() and the later checks look at the screen opened
     * most recently.
     */
    private <T extends Fragment> T openMenu(String uuid, Class<T> type) {
        DeepLinkData link = new DeepLinkData();
        link.setType("menu");
        link.setId(uuid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppContentActivity.class)
                .putExtra("type_to_open_screen", AppContentActivity.ScreenType.MENU)
                .putExtra("extra_deep_link_data", link);
        activity = Robolectric.buildActivity(AppContentActivity.class, intent).setup().get();
        // Waits.until returns whether the condition was met, so a wait that runs out fails the
        // test here.
        assertTrue(Waits.until(() -> fragment(type) != null && fragment(type).getView() != null));
        return fragment(type);
    }

    /**
     * Searches only the activity's own fragment manager and returns the first fragment of the
     * type, or null if there is none.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The names the list shows, in order, once it has the given number of rows. */
    private static ArrayList<String> rows(Fragment fragment, int listId, int count) {
        RecyclerView list = fragment.requireView().findViewById(listId);
        // Both the adapter count and the laid-out child count must match; reading children before
        // they are laid out would miss rows.
        assertTrue(Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count));
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child order matches the order on screen, so the list reads top to bottom.
            names.add(((TextView) list.getChildAt(i).findViewById(IdRes.tvDocumentName)).getText().toString());
        }
        return names;
    }

    /**
     * A call matches when it starts with "GET /app/" plus the path and contains every param. With
     * no params, any GET starting with that path matches, since all stays true.
     */
    private boolean called(String path, String... params) {
        for (String call : server.calls()) {
            if (call.startsWith("GET /app/" + path)) {
                boolean all = true;
                for (String p : params) {
                    all &= call.contains(p);
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void documentsMenuListsTheTopFolderNewestFirstAndOpensAFolder() {
        GeneralDocumentFragment documents = openMenu("acme-documents", GeneralDocumentFragment.class);

        // The default order puts "Welcome guide" before "Policies", and the first load asks for
        // sort=0 with filter=all.
        assertEquals(java.util.Arrays.asList("Welcome guide", "Policies"), rows(documents, IdRes.rvDocuments, 2));
        assertTrue(called("folder/0?", "sort=0", "filter=all"));

        RecyclerView list = documents.requireView().findViewById(IdRes.rvDocuments);
        // The second row, "Policies", is a folder; tapping it opens a ContentDocumentFragment with
        // that folder's contents.
        list.getChildAt(1).performClick();
        assertTrue(Waits.until(() -> fragment(ContentDocumentFragment.class) != null && fragment(ContentDocumentFragment.class).getView() != null));
        assertEquals(java.util.Arrays.asList("Travel policy", "Leave policy"), rows(fragment(ContentDocumentFragment.class), IdRes.rvDocuments, 2));
    }

    @Test
    public void sortAndSearchReloadFromTheServer() {
        GeneralDocumentFragment documents = openMenu("acme-documents", GeneralDocumentFragment.class);
        rows(documents, IdRes.rvDocuments, 2);

        Sort byName = AppUtils.getDocumentSort(activity).get(2);
        // Applying the sort reloads from the server with sort=2 and writes the sort's name into
        // the sort label.
        documents.applyFilter(byName, null, false, 0);
        assertEquals(java.util.Arrays.asList("Policies", "Welcome guide"), rows(documents, IdRes.rvDocuments, 2));
        assertTrue(called("folder/0?", "sort=2"));
        assertEquals(byName.getName(), ((TextView) documents.requireView().findViewById(IdRes.tvSortDocument)).getText().toString());

        // Search results show in rvSearchDocuments, a list separate from rvDocuments, and come
        // from a server call carrying search=welcome.
        documents.onSearchTextChanged("welcome");
        assertEquals(java.util.Collections.singletonList("Welcome guide"), rows(documents, IdRes.rvSearchDocuments, 1));
        assertTrue(called("folder/0?", "search=welcome"));
    }

    @Test
    public void resetInTheSortSheetGoesBackToTheDefaultSort() {
        GeneralDocumentFragment documents = openMenu("acme-documents", GeneralDocumentFragment.class);
        rows(documents, IdRes.rvDocuments, 2);
        documents.applyFilter(AppUtils.getDocumentSort(activity).get(2), null, false, 0);
        assertEquals(java.util.Arrays.asList("Policies", "Welcome guide"), rows(documents, IdRes.rvDocuments, 2));
        // sort=0 was already requested on the first load, so only the calls made after this count
        // prove that the reset reloaded.
        int before = server.calls().size();

        TextView sortLabel = documents.requireView().findViewById(IdRes.tvSortDocument);
        sortLabel.performClick();
        // Lets the sheet's fragment transaction run so the sheet can be found by its tag.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        app.ui.dialogs.FilterSortSheet sheet = (app.ui.dialogs.FilterSortSheet) activity.getSupportFragmentManager()
                .findFragmentByTag(app.ui.dialogs.FilterSortSheet.class.getName());
        sheet.resetButton.performClick();

        assertEquals(java.util.Arrays.asList("Welcome guide", "Policies"), rows(documents, IdRes.rvDocuments, 2));
        assertTrue(server.calls().subList(before, server.calls().size()).stream().anyMatch(c -> c.startsWith("GET /app/folder/0?") && c.contains("sort=0")));
        assertEquals(AppUtils.getDocumentSort(activity).get(0).getName(), sortLabel.getText().toString());
    }

    @Test
    public void myDocumentsMenuListsTheSignedInUsersOwnDocumentsWithoutFilter() {
        UserData ada = new UserData();
        ada.setId(101);
        // The user id decides the request path: id 101 leads to userdocument/user/101.
        NewPreferenceHelper.saveUserData(RuntimeEnvironment.getApplication(), ada);

        PersonalDocumentFragment mine = openMenu("acme-my-documents", PersonalDocumentFragment.class);

        assertEquals(java.util.Collections.singletonList("Payslip March"), rows(mine, IdRes.rvDocuments, 1));
        assertTrue(called("userdocument/user/101?", "sort=0"));
        // The personal list hides its filter label.
        assertEquals(View.GONE, mine.requireView().findViewById(IdRes.tvFilterDocument).getVisibility());
    }

    private DocumentListModel welcomeGuide(GeneralDocumentFragment documents) {
        rows(documents, IdRes.rvDocuments, 2);
        RecyclerView list = documents.requireView().findViewById(IdRes.rvDocuments);
        list.getChildAt(0).performClick();
        // The tap asks for the document's options: the sheet carries the document.
        assertTrue(Waits.until(() -> activity.getSupportFragmentManager().findFragmentByTag(app.ui.dialogs.DocumentOptionsSheet.class.getName()) != null));
        return activity.getSupportFragmentManager().findFragmentByTag(app.ui.dialogs.DocumentOptionsSheet.class.getName())
                .requireArguments().getParcelable("extra_param_result_key");
    }

    @Test
    public void downloadOfANewDocumentIsQueuedUnderItsFileName() {
        GeneralDocumentFragment documents = openMenu("acme-documents", GeneralDocumentFragment.class);
        DocumentListModel guide = welcomeGuide(documents);

        // A document not yet downloaded is queued with DownloadManager and a progress dialog
        // shows.
        documents.onOptionSelected(1, guide);

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(Waits.until(() -> shadowOf(downloads).getRequestCount() == 1));
        DownloadManager.Request request = shadowOf(downloads).getRequest(documents.getDownloadId());
        assertEquals(guide.getAttachments().get(0).getUrl(), shadowOf(request).getUri().toString());
        // The file is saved under the attachment's file name in its destination.
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/welcome-guide.pdf"));
    }

    @Test
    public void aFailedDownloadClosesTheProgressDialog() {
        GeneralDocumentFragment documents = openMenu("acme-documents", GeneralDocumentFragment.class);
        DocumentListModel guide = welcomeGuide(documents);
        documents.onOptionSelected(1, guide);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(Waits.until(() -> shadowOf(downloads).getRequestCount() == 1));
        assertTrue(documents.getProgressDialog().isShowing());

        // Marking the request failed and then broadcasting completion for its id is what the
        // fragment reacts to.
        shadowOf(shadowOf(downloads).getRequest(documents.getDownloadId())).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, documents.getDownloadId()));

        assertTrue(Waits.until(() -> !documents.getProgressDialog().isShowing()));
    }

    @Test
    public void alreadyDownloadedDocumentIsFoundAndOpensWithTheFilesMimeType() throws Exception {
        GeneralDocumentFragment documents = openMenu("acme-documents", GeneralDocumentFragment.class);
        DocumentListModel guide = welcomeGuide(documents);
        String url = guide.getAttachments().get(0).getUrl();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // An earlier request for the same URL, together with the file written below, makes the
        // document count as already downloaded.
        downloads.enqueue(new DownloadManager.Request(Uri.parse(url)));
        // As on a device: public Downloads inside the external storage the FileProvider covers.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        Files.write(new File(dir, "welcome-guide.pdf").toPath(), "%PDF-1.4".getBytes());

        documents.onOptionSelected(1, guide);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // No second request is queued; the request count stays at the one enqueued above, and a
        // dialog offers to open the file instead.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        dialog.findViewById(R.id.btnOk).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The file is opened through a content URI from the com.cybenex.provider authority, with
        // application/pdf as its type.
        assertTrue(open.getData().toString().startsWith("content://com.cybenex.provider/"));
    }

    @Test
    public void openShowsAPdfInTheViewerAndOtherFilesInTheWebScreenWithoutClosingTheList() {
        GeneralDocumentFragment documents = openMenu("acme-documents", GeneralDocumentFragment.class);
        DocumentListModel guide = welcomeGuide(documents);

        // A PDF attachment opens in PDFViewPagerActivity.
        documents.onOptionSelected(2, guide);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.cybenex.pdfviewpager.activities.PDFViewPagerActivity.class.getName(), viewer.getComponent().getClassName());

        // A .docx attachment on the server opens in the web screen, which gets its URL as an
        // extra.
        DocumentListModel travel = new com.google.gson.Gson().fromJson("{\"id\":3,\"name\":\"Travel policy\",\"attachments\":[{\"id\":31,"
                + "\"name\":\"travel-policy.docx\",\"url\":\"" + server.url() + "files/travel-policy.docx\"}]}", DocumentListModel.class);
        documents.onOptionSelected(2, travel);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.url() + "files/travel-policy.docx", page.getStringExtra("SELECTED_INTERACTION_WEBLINK"));
        // Opening a document leaves the list's activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unknownFolderShowsTheServersRefusal() {
        GeneralDocumentFragment documents = openMenu("acme-documents", GeneralDocumentFragment.class);
        rows(documents, IdRes.rvDocuments, 2);
        android.os.Bundle missing = new android.os.Bundle();
        missing.putInt("extra_id", 99);

        // Folder id 99 does not exist on the server; the fragment is pushed through the same
        // listener the list uses to open folders.
        documents.activityListener.showFragmentWithTransitions(ContentDocumentFragment.Companion.newInstance(missing), new ArrayList<>());

        assertTrue(Waits.until(() -> called("folder/99")));
        // The server's refusal text must appear in some visible view on the screen.
        assertTrue(Waits.until(() -> shows(activity.getWindow().getDecorView(), "No item 99")));
    }

    /**
     * Walks the view tree depth first and returns true at the first shown TextView whose text
     * contains the string.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
