/*
 * Drives the launcher's file manager and picture viewer end to end under Robolectric, checking
 * both the screens and the files on disk. Each test starts a fresh MainActivity, opens the file
 * manager by touching a desktop icon, then works the lists, menus and dialogs through the helpers
 * at the bottom. Every click is followed by idling the main looper so the UI has settled before
 * the next check. Work that finishes on other threads (paste, zip, unzip, wallpaper) is awaited
 * with waitFor. Menu entries are picked by position, so the tests depend on the order of the
 * long-press, more and sort menus.
 */
package com.syvinor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.FileManagerFragment;
import com.syvinor.studio.activity.ImageViewerActivity;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.adapter.FileListAdapter;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.PasteJob;
import com.syvinor.studio.util.StudioUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.desktop.model.DesktopItem;
import desktop.CustomViews.DesktopView;

/**
 * The file manager, opened from the desktop icons of a running launcher, on
 * files made under Robolectric's external storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilesTest {
    /**
     * The launcher built anew for each test; the desktop icons, the file manager container and
     * every started intent are read through it.
     */
    private MainActivity main;
    /**
     * ext is Robolectric's external storage root for this test; docs is ext/Docs, which start()
     * fills with sub, a.txt ("a") and b.txt ("bbb").
     */
    private File ext, docs;

    /** FileProvider caches its roots in a static map, but each test has its own storage root; LooksTest forgets them too. */
    static void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Order matters: the activity is set up and its delayed posts are run first, then the
     * FileProvider roots are dropped before any content Uri is made, then the files are written.
     */
    @Before
    public void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the fake clock by one second so posts the launcher delayed at start have run
        // before any icon is touched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ext = Environment.getExternalStorageDirectory();
        forgetFileProviderRoots();
        docs = new File(ext, "Docs");
        // mkdirs also makes Docs itself; the two files differ in length (1 and 3 bytes), which the
        // move and recycle checks read back.
        new File(docs, "sub").mkdirs();
        write(new File(docs, "a.txt"), "a");
        write(new File(docs, "b.txt"), "bbb");
    }

    /** This PC lists the quick folders and the storage; each opens its folder. */
    @Test
    public void thisPcOpensQuickFoldersAndStorage() throws Exception {
        // The order the grid is expected to show them in; the loop below pairs grid cell i with
        // quick[i].
        File[] quick = {StudioUtils.getDownloadsFolder(), StudioUtils.getDocumentsFolder(),
                StudioUtils.getPicturesFolder(), StudioUtils.getDcimFolder()};
        for (File folder : quick) {
            folder.mkdirs();
            // One marker file per folder, named after it, so the listing after a click shows which
            // folder opened: a folder named X must list exactly [in X].
            write(new File(folder, "in " + folder.getName()), "x");
        }
        FileManagerFragment fm = tapIcon(AppConstants.THIS_PC_PKG);
        assertEquals("This PC", path(fm));
        // on a device the folders read empty until storage is granted, so the window asks for it
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(android.Manifest.permission.READ_EXTERNAL_STORAGE));
        // The grid is the first child of fl_quick_folders; getView builds each cell anew, and
        // clicking it runs the listener the adapter set on it.
        GridView grid = (GridView) ((ViewGroup) fm.getView().findViewById(R.id.fl_quick_folders)).getChildAt(0);
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < quick.length; i++) {
            grid.getAdapter().getView(i, null, grid).performClick();
            idle();
            assertEquals(quick[i].getAbsolutePath(), path(fm));
            assertEquals("[in " + quick[i].getName() + "]", names(fm).toString());
            back();   // up to the storage root, then This PC
            back();
            assertEquals("This PC", path(fm));
        }
        ((ViewGroup) fm.getView().findViewById(R.id.ll_drives)).getChildAt(0).performClick();
        idle();
        assertEquals(ext.getAbsolutePath(), path(fm));
        assertTrue(names(fm).contains("Docs"));
        // One back climbs from the root to This PC and the next closes the window, leaving its
        // container GONE.
        back();
        back();
        assertEquals(View.GONE, main.findViewById(R.id.file_manager_container).getVisibility());
    }

    /** The User icon lists the storage; folders open, back goes up, list/grid, files open. */
    @Test
    public void fileListNavigatesSwitchesViewAndOpensFiles() throws Exception {
        // A dot file and a .png holding text; the expected listing leaves .hidden out and puts the
        // folder sub before the files.
        write(new File(docs, ".hidden"), "h");
        write(new File(docs, "c.png"), "not drawn");
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        assertEquals(ext.getAbsolutePath(), path(fm));
        open(fm, "Docs");
        assertEquals("[sub, a.txt, b.txt, c.png]", names(fm).toString());
        open(fm, "sub");
        assertEquals(new File(docs, "sub").getAbsolutePath(), path(fm));
        back();
        assertEquals(docs.getAbsolutePath(), path(fm));

        assertTrue(list(fm).getLayoutManager() instanceof GridLayoutManager);   // grid until set otherwise
        // moreOption returns the entry's label, so entry 7 reads "List view" while the grid is
        // shown and "Grid view" once the list is.
        assertEquals("List view", moreOption(fm, 7));
        assertFalse(list(fm).getLayoutManager() instanceof GridLayoutManager);
        assertEquals("[sub, a.txt, b.txt, c.png]", names(fm).toString());
        assertEquals("Grid view", moreOption(fm, 7));
        assertTrue(list(fm).getLayoutManager() instanceof GridLayoutManager);

        // getNextStartedActivity takes each intent off the queue, so the picture check below sees
        // only the intent its own tap started.
        open(fm, "a.txt");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        // The bytes of c.png are text, so the in-app viewer is picked by the name here, and the
        // path extra carries the file.
        open(fm, "c.png");
        Intent picture = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(new File(docs, "c.png").getAbsolutePath(), picture.getStringExtra("image_path"));
    }

    /** A finger held on a file until its menu shows opens nothing when it lifts. */
    @Test
    public void aHeldPressOnAFileGivesItsMenuAndDoesNotOpenIt() throws Exception {
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        open(fm, "Docs");
        // Drops intents the earlier taps started, so the null check at the end sees only what the
        // held press started.
        shadowOf(main).clearNextStartedActivities();
        int[] at = new int[2];
        // Screen position of the a.txt row; both touches land 5 px inside its top-left corner.
        row(list(fm), names(fm).indexOf("a.txt")).getLocationOnScreen(at);
        View screen = main.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Sent through the decor view so the whole touch path runs, unlike performLongClick, which
        // skips the lift.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // A second of fake time passes the long-press timeout, so the menu is up while the finger
        // is still down.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The lift keeps the down time of the press, so it ends the same gesture.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        assertEquals("a.txt", shadowOf(menu).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A picture's row scrolled away before its thumbnail came keeps the icon of the file it shows then. */
    @Test
    public void aRowScrolledOffAPictureKeepsTheIconOfItsNextFile() throws Exception {
        // Sixty names t00.txt to t59.txt sort before z.png, putting the picture last and well
        // below the first screen.
        for (int i = 0; i < 60; i++) {
            write(new File(docs, String.format("t%02d.txt", i)), "t");
        }
        // A real 40x30 PNG, so its thumbnail has something to decode.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new File(docs, "z.png"));
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        open(fm, "Docs");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        RecyclerView list = list(fm);
        int last = names(fm).indexOf("z.png");
        assertEquals(adapter(fm).getItemCount() - 1, last);
        list.scrollBy(0, 100000);   // down to the picture, whose thumbnail starts loading,
        // Taken while the picture's row is on screen; the scroll back then reuses this same view
        // for another file.
        View picture = list.findViewHolderForAdapterPosition(last).itemView;
        list.scrollBy(0, -100000);   // and back up before it has come
        // Still attached after scrolling back, so RecyclerView bound it to a different position.
        assertSame(list, picture.getParent());
        // The reused row now names a file that is not the picture.
        assertFalse(((TextView) picture.findViewById(R.id.explorer_resName)).getText().toString().endsWith(".png"));
        ImageView icon = picture.findViewById(R.id.explorer_resIcon);
        // The icon the reused row shows before the late thumbnail could arrive.
        Drawable shown = icon.getDrawable();
        // About a second of real time, idling between sleeps, lets the thumbnail load finish and
        // post its result.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
        // Same drawable: the thumbnail that came late did not land on the row now showing another
        // file.
        assertSame(shown, icon.getDrawable());
    }

    /** A folder's long press puts its icon on the desktop, and a tap on that icon opens the folder. */
    @Test
    public void aFolderAddedToTheDesktopOpensFromThere() throws Exception {
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        // Entry 9 of the long-press menu adds the item to the desktop; the toast confirms it.
        longPress(fm, "Docs", 9);
        assertEquals(main.getString(R.string.sm_added_to_desktop), ShadowToast.getTextOfLatestToast());
        back();
        assertEquals(View.GONE, main.findViewById(R.id.file_manager_container).getVisibility());
        // The new icon is keyed by the folder's absolute path, which tapIcon matches against
        // item.pkg.
        assertEquals(docs.getAbsolutePath(), path(tapIcon(docs.getAbsolutePath())));
    }

    /** Copy, cut, paste, rename, new folder, zip, unzip, properties, select all, go to path. */
    @Test
    public void fileActionsChangeTheDisk() throws Exception {
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        open(fm, "Docs");
        File sub = new File(docs, "sub");
        longPress(fm, "a.txt", 3);   // copy
        open(fm, "sub");
        moreOption(fm, 1);   // paste
        // Paste finishes off the main thread; the list shows a.txt once it is done, and the source
        // stays.
        waitFor(() -> names(fm).contains("a.txt"));
        assertTrue(new File(docs, "a.txt").exists());
        back();
        longPress(fm, "b.txt", 2);   // cut
        open(fm, "sub");
        // The ribbon's paste button does the same paste as the more menu.
        fm.getView().findViewById(R.id.tv_paste).performClick();
        waitFor(() -> names(fm).contains("b.txt"));
        assertFalse(new File(docs, "b.txt").exists());

        longPress(fm, "a.txt", 5);   // rename
        // type fills the rename field and presses OK; the list re-sorts to b.txt then c.txt.
        type("c.txt");
        assertEquals("[b.txt, c.txt]", names(fm).toString());
        moreOption(fm, 0);   // new folder
        type("Fresh");
        assertTrue(new File(sub, "Fresh").isDirectory());
        // A new folder sorts ahead of the files.
        assertEquals("Fresh", names(fm).get(0));

        longPress(fm, "c.txt", 6);   // zip
        // The typed name gets .zip added, so "pack" gives pack.zip.
        type("pack");
        waitFor(() -> names(fm).contains("pack.zip"));
        longPress(fm, "pack.zip", 7);   // extract
        // Extraction makes a folder named after the archive without .zip; c.txt inside still holds
        // "a", the bytes of the renamed copy of a.txt.
        waitFor(() -> names(fm).contains("pack"));
        assertEquals("[c.txt]", Arrays.toString(new File(sub, "pack").list()));
        assertEquals("a", read(new File(sub, "pack/c.txt")));

        longPress(fm, "b.txt", 8);   // properties
        AlertDialog properties = ShadowAlertDialog.getLatestAlertDialog();
        // The first line of the properties list is "Path: " plus the file's absolute path.
        assertEquals("Path: " + new File(sub, "b.txt").getAbsolutePath(), properties.getListView().getAdapter().getItem(0).toString());

        // Entry 6 selects every row; tapped again it reads "Unselect all" and clears the
        // selection.
        moreOption(fm, 6);   // select all
        for (int i = 0; i < names(fm).size(); i++) {
            assertTrue(adapter(fm).getItem(i).isSelected());
        }
        assertEquals("Unselect all", moreOption(fm, 6));
        assertFalse(adapter(fm).getItem(0).isSelected());

        // Tapping the path field opens a dialog; a path that does not exist gives the
        // path_not_exist message and leaves the window in sub.
        fm.getView().findViewById(R.id.et_path).performClick();   // go to path
        type(new File(ext, "missing").getAbsolutePath());
        assertEquals(main.getString(R.string.path_not_exist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(sub.getAbsolutePath(), path(fm));
        // Entry 5 of the more menu opens the same go-to-path dialog, and an existing folder opens.
        moreOption(fm, 5);
        type(docs.getAbsolutePath());
        assertEquals(docs.getAbsolutePath(), path(fm));
    }

    /** Delete moves into the recycle bin, the Recycle Bin icon shows it, its menu empties it. */
    @Test
    public void recycleBinTakesDeletedFilesAndEmpties() throws Exception {
        // checkIfEmpty reports the bin as empty before anything is deleted.
        assertTrue(main.checkIfEmpty());
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        open(fm, "Docs");
        // Entry 4 of the long-press menu is delete; the confirm dialog must be accepted before
        // anything moves.
        longPress(fm, "a.txt", 4);
        confirm();
        assertEquals("[sub, b.txt]", names(fm).toString());
        // The bin is the hidden folder ".Recycle Bin" in the storage root; the deleted file keeps
        // its bytes there.
        File bin = new File(ext, ".Recycle Bin");
        assertEquals("a", read(new File(bin, "a.txt")));
        assertFalse(main.checkIfEmpty());
        back();
        assertFalse(names(fm).contains(".Recycle Bin"));   // the bin stays hidden in the list
        back();

        // The Recycle Bin icon opens that hidden folder, titled "Recycle Bin", listing what was
        // deleted.
        fm = tapIcon(AppConstants.RECYCLE_BIN_PKG);
        assertEquals(bin.getAbsolutePath(), path(fm));
        assertEquals("Recycle Bin", ((TextView) fm.getView().findViewById(R.id.tv_title_bar_name)).getText().toString());
        assertEquals("[a.txt]", names(fm).toString());
        back();

        // Emptying goes through the desktop icon's own menu and a confirm.
        desktopMenu(AppConstants.RECYCLE_BIN_PKG, main.getString(R.string.empty_recycle_bin));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.checkIfEmpty());
        // Emptied means the content is gone and the folder itself stays.
        assertTrue(bin.isDirectory());
    }

    /** The viewer pages through the folder's pictures, sets a wallpaper, shares, describes. */
    @Test
    public void imageViewerSwipesSetsWallpaperSharesAndDescribes() throws Exception {
        File pics = new File(ext, "Pics");
        pics.mkdirs();
        // Of the two pictures only good.png decodes; broken.png holds text.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new File(pics, "good.png"));
        write(new File(pics, "broken.png"), "no picture");
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // so that it fails to decode
        // The text file is not paged, which is why the pager counts 2.
        write(new File(pics, "note.txt"), "n");
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        open(fm, "Pics");
        open(fm, "good.png");
        // Robolectric does not launch the viewer, so it is built from the intent the file manager
        // started.
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(new File(pics, "good.png").getAbsolutePath(), detail(viewer));   // starts at the tapped one

        viewer.findViewById(R.id.iv_set_wallpaper).performClick();
        // The dialog shown while the wallpaper is being applied.
        final Dialog applying = ShadowDialog.getLatestDialog();
        assertTrue(applying.isShowing());
        waitFor(() -> !applying.isShowing());
        assertEquals("Wallpaper applied", ShadowToast.getTextOfLatestToast());
        // The system wallpaper is 40 px wide, the width of good.png.
        assertEquals(40, shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

        // 1 minus the current item flips between pages 0 and 1 whichever one the viewer started
        // on.
        pager.setCurrentItem(1 - pager.getCurrentItem());   // swipe to the other picture
        idle();
        assertEquals(new File(pics, "broken.png").getAbsolutePath(), detail(viewer));
        viewer.findViewById(R.id.iv_set_wallpaper).performClick();
        // The picture that cannot be decoded ends with the failure toast instead of a wallpaper.
        waitFor(() -> "Unable to set wallpaper.!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(applying.isShowing());

        // Share starts a chooser that wraps the ACTION_SEND; its stream is a content Uri whose
        // path ends in the folder and file name.
        viewer.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("Pics/broken.png"));
    }

    /** On Android 7, where a file Uri would stop the viewer: the shared picture is a content Uri. */
    @Test
    public void imageViewerSharesAContentUriOnAndroid7() throws Exception {
        write(new File(ext, "Pics/one.png"), "p");
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        open(fm, "Pics");
        open(fm, "one.png");
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Android 7 is SDK 24; the level is set only around the click and put back right after, so
        // later code sees the real one.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        viewer.findViewById(R.id.iv_share).performClick();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** A picture whose folder can no longer be listed (here it is gone since the list was shown) opens alone. */
    @Test
    public void imageViewerOpensAPictureWhoseFolderCannotBeListed() throws Exception {
        File pics = new File(ext, "Pics");
        write(new File(pics, "one.png"), "p");
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        open(fm, "Pics");
        // Both deletes must succeed: the file first, then its now empty folder.
        assertTrue(new File(pics, "one.png").delete() && pics.delete());
        open(fm, "one.png");
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // With the folder gone, the pager holds just the tapped picture.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(new File(pics, "one.png").getAbsolutePath(), detail(viewer));
    }

    /** Folders stay on top; name (any case), size and date order both ways, set in the sort dialog. */
    @Test
    public void sortDialogOrdersByNameSizeAndDate() throws Exception {
        // Sizes: A.txt 1 byte, c.txt 2, b.txt 3. The lower-case a.txt is removed, so only the
        // capital A.txt is left to test case.
        write(new File(docs, "A.txt"), "1");
        write(new File(docs, "b.txt"), "333");
        write(new File(docs, "c.txt"), "22");
        new File(docs, "a.txt").delete();
        // Dates run b.txt oldest, then A.txt, then c.txt newest.
        new File(docs, "b.txt").setLastModified(1000000000000L);
        new File(docs, "A.txt").setLastModified(1100000000000L);
        new File(docs, "c.txt").setLastModified(1200000000000L);
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        open(fm, "Docs");
        // Default is name ascending ignoring case: A, b, c.
        assertEquals("[sub, A.txt, b.txt, c.txt]", names(fm).toString());
        // Field 0 with the negative button is name descending: c, b, A.
        sort(fm, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[sub, c.txt, b.txt, A.txt]", names(fm).toString());
        // Field 2 descending gives b (3 bytes), c (2), A (1), so field 2 is size.
        sort(fm, 2, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[sub, b.txt, c.txt, A.txt]", names(fm).toString());
        // Field 1 ascending gives b, A, c, oldest first, so field 1 is date.
        sort(fm, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[sub, b.txt, A.txt, c.txt]", names(fm).toString());
    }

    /** A folder is not pasted into itself or below itself; a sibling with the same prefix takes it. */
    @Test
    public void folderIsNotPastedIntoItself() throws Exception {
        // sub holds inner, and sub2 is a sibling whose name starts with "sub".
        new File(docs, "sub/inner").mkdirs();
        new File(docs, "sub2").mkdirs();
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        open(fm, "Docs");
        // Copies sub, then tries pasting it into sub itself; the failure toast shows and sub still
        // holds only inner.
        longPress(fm, "sub", 3);   // copy
        open(fm, "sub");
        moreOption(fm, 1);
        waitFor(() -> main.getString(R.string.fm_paste_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[inner]", Arrays.toString(new File(docs, "sub").list()));
        open(fm, "inner");
        // Cleared so the wait below cannot match the toast of the earlier failure.
        ShadowToast.reset();
        moreOption(fm, 1);
        waitFor(() -> main.getString(R.string.fm_paste_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[]", Arrays.toString(new File(docs, "sub/inner").list()));
        back();
        back();
        // sub2 shares the prefix but is not below sub, so the paste there succeeds and the copy
        // leaves sub in place.
        open(fm, "sub2");
        moreOption(fm, 1);
        waitFor(() -> names(fm).contains("sub"));
        assertTrue(new File(docs, "sub2/sub/inner").isDirectory());
        assertTrue(new File(docs, "sub/inner").isDirectory());
    }

    /** A folder move cancelled once the folder is made, before its files, leaves the source as it was. */
    @Test
    public void cancelledFolderMoveKeepsTheSource() throws Exception {
        File target = new File(ext, "Target");
        target.mkdirs();
        // Sets the paste source straight in StudioUtils, in move mode, with no UI involved.
        StudioUtils.setPasteSrcFile(docs, StudioUtils.PASTE_MODE_MOVE);
        // isAborted answers false on its first call and true from the second on: the first call
        // makes checks 1, so 1 > 1 is false; the second makes it 2, so 2 > 1 is true.
        PasteJob cancelledAfterTheFolder = new PasteJob() {
            private int checks;

            @Override
            public boolean isAborted() {
                return ++checks > 1;
            }
        };
        // paste returns false when cancelled, and both files still hold their bytes in Docs.
        assertFalse(StudioUtils.paste(StudioUtils.getPasteMode(), target, cancelledAfterTheFolder, main));
        assertEquals("a", read(new File(docs, "a.txt")));
        assertEquals("bbb", read(new File(docs, "b.txt")));
        // Clears the static paste source so the next test starts with none set.
        StudioUtils.setPasteSrcFile(null, StudioUtils.PASTE_MODE_MOVE);
    }

    /** An archive entry that climbs out of the target folder is refused and written nowhere. */
    @Test
    public void unzipKeepsEntriesInsideTheTarget() throws Exception {
        // The second entry climbs one level, resolving to Docs/pack-x beside the target Docs/pack.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(docs, "pack.zip")))) {
            for (String entry : new String[]{"ok.txt", "../pack-x/evil.txt"}) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write("z".getBytes());
                zip.closeEntry();
            }
        }
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        open(fm, "Docs");
        longPress(fm, "pack.zip", 7);
        // The unzip error dialog appears; pack-x is never made, while ok.txt is still extracted.
        waitFor(() -> main.getString(R.string.unzipping_error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(new File(docs, "pack-x").exists());
        assertTrue(new File(docs, "pack/ok.txt").exists());
    }

    /** The bin numbers clashing names; inside it delete is for good, a folder named "Recycle Bin" too. */
    @Test
    public void recycleBinNumbersClashesAndDeletesForGood() throws Exception {
        // The bin folder itself, read back directly in the checks below.
        File bin = StudioUtils.getHiddenRecycleBin();
        // A plain folder that happens to be named "Recycle Bin", holding x.txt.
        write(new File(docs, "Recycle Bin/x.txt"), "x");
        FileManagerFragment fm = tapIcon(AppConstants.USER_PKG);
        open(fm, "Docs");
        // Two rounds each delete an a.txt and an extensionless "notes", holding "a0"/"n0" then
        // "a1"/"n1"; refresh makes the list show the newly written files.
        for (int i = 0; i < 2; i++) {
            write(new File(docs, "a.txt"), "a" + i);
            write(new File(docs, "notes"), "n" + i);
            fm.refresh();
            longPress(fm, "a.txt", 4);
            confirm();
            longPress(fm, "notes", 4);
            confirm();
        }
        // Deleting the folder named "Recycle Bin" moves it into the bin under its own name.
        longPress(fm, "Recycle Bin", 4);
        confirm();
        List<String> inBin = new ArrayList<>(Arrays.asList(bin.list()));
        java.util.Collections.sort(inBin);
        // The second clash gets " (2)" before the extension, so "a.txt" gives "a (2).txt" and
        // "notes" gives "notes (2)".
        assertEquals("[Recycle Bin, a (2).txt, a.txt, notes, notes (2)]", inBin.toString());
        // The numbered copy holds the second round's bytes.
        assertEquals("a1", read(new File(bin, "a (2).txt")));

        // Goes into the bin through the go-to-path dialog.
        fm.getView().findViewById(R.id.et_path).performClick();
        type(bin.getAbsolutePath());
        moreOption(fm, 6);   // select all, then delete from the ribbon
        fm.getView().findViewById(R.id.tv_delete).performClick();
        confirm();
        // Inside the bin, delete removes for good: nothing is left, the folder remains, and b.txt
        // in Docs is untouched.
        assertEquals("[]", Arrays.toString(bin.list()));
        assertTrue(bin.isDirectory());
        assertTrue(new File(docs, "b.txt").exists());
    }

    // ---- helpers ----

    private static void idle() {
        // Runs the tasks already due on the main looper; delayed posts wait until the fake clock
        // is advanced, for example by idleMainLooper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Goes through the back dispatcher so the callbacks of the activity and the fragment run, then
     * settles the UI.
     */
    private void back() {
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds, idling each time so results
     * posted from background threads reach the UI before done is asked.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /**
     * Makes missing parent folders, so paths such as "Pics/one.png" work, and replaces any file
     * already there.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    /**
     * Reads the whole file as text in the platform's default charset, the one write uses.
     */
    private static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()));
    }

    /** Taps the desktop icon of pkg and returns the file manager it opens. */
    private FileManagerFragment tapIcon(String pkg) {
        // The window opened by the tap is the fragment held in file_manager_container.
        touchIcon(pkg, true);
        return (FileManagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.file_manager_container);
    }

    /** Touches the icon of pkg: a tap, or a held press that opens its menu. */
    private DesktopView touchIcon(String pkg, boolean tap) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // a pause, so taps on two icons are no double tap
        DesktopView desktop = main.desktopView;
        for (DesktopItem item : desktop.mViews) {
            if (pkg.equals(item.pkg)) {
                // The centre of the icon: its stored position plus half the icon size.
                float x = item.xP + desktop.mViewSize / 2f, y = item.yP + desktop.mViewSize / 2f;
                long t = SystemClock.uptimeMillis();
                desktop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // For a held press, a second of fake time passes between down and up so the long
                // press fires.
                if (!tap) {
                    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                }
                desktop.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return desktop;
            }
        }
        // No icon with that pkg fails the test.
        throw new AssertionError("no desktop icon " + pkg);
    }

    /** Long-presses the desktop icon of pkg and taps the entry of its menu that reads label. */
    private void desktopMenu(String pkg, String label) {
        // Finds the menu entry by its text, then climbs to the first parent that has a click
        // listener, since the text view itself may not handle the tap.
        ArrayList<View> found = new ArrayList<>();
        touchIcon(pkg, false).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        View entry = found.get(0);
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        idle();
    }

    private static String path(FileManagerFragment fm) {
        return ((TextView) fm.getView().findViewById(R.id.et_path)).getText().toString();
    }

    private static RecyclerView list(FileManagerFragment fm) {
        return fm.getView().findViewById(R.id.rv_files);
    }

    private static FileListAdapter adapter(FileManagerFragment fm) {
        return (FileListAdapter) list(fm).getAdapter();
    }

    /**
     * Names in adapter order, which is the order the list shows.
     */
    private static List<String> names(FileManagerFragment fm) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter(fm).getItemCount(); i++) {
            names.add(adapter(fm).getItem(i).getName());
        }
        return names;
    }

    /** The view a RecyclerView shows at pos (bound by its adapter if not laid out). */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int pos) {
        idle();
        RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(pos);
        if (shown != null) {
            return shown.itemView;
        }
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(pos));
        a.bindViewHolder(holder, pos);
        return holder.itemView;
    }

    /** Taps the named row of the file list. */
    private static void open(FileManagerFragment fm, String name) {
        // A name not in the list gives index -1.
        row(list(fm), names(fm).indexOf(name)).performClick();
        idle();
    }

    /** Long-presses the named row and picks an entry of its menu (fm_long_press_options). */
    private static void longPress(FileManagerFragment fm, String name, int option) {
        row(list(fm), names(fm).indexOf(name)).performLongClick();
        idle();
        // Picks the menu entry by its position in the dialog's list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    /** Opens the more popup, taps option pos and returns its label. */
    private static String moreOption(FileManagerFragment fm, int pos) {
        fm.getView().findViewById(R.id.tv_more).performClick();
        // The more menu is the latest popup the application shadow recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View option = row(popup.getContentView().findViewById(R.id.rv_more_options), pos);
        option.performClick();
        idle();
        // The label is read from the tapped view after the click; the tests compare it with what
        // the entry showed when tapped.
        return ((TextView) option.findViewById(R.id.tvLabel)).getText().toString();
    }

    /** Types text into the latest dialog's field and presses OK. */
    private static void type(String text) {
        // The dialog's custom view is the EditText the text goes into.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void confirm() {
        // Accepts the latest dialog, such as a delete or empty confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks a field in the ribbon's sort dialog, then ascending (positive) or descending. */
    private static void sort(FileManagerFragment fm, int field, int button) {
        // The dialog's list picks the field and the button picks the direction.
        fm.getView().findViewById(R.id.tv_sort).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(field);
        dialog.getButton(button).performClick();
        idle();
    }

    /** The path line of the viewer's details of the current picture. */
    private static String detail(ImageViewerActivity viewer) {
        // Opens the details dialog of the page now shown, reads its first line and closes it
        // again.
        viewer.findViewById(R.id.iv_detail).performClick();
        idle();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        String line = details.getListView().getAdapter().getItem(0).toString();
        details.dismiss();
        // Drops whatever label comes before the first '/', leaving the absolute path: "Path:
        // /a/b.png" gives "/a/b.png".
        return line.substring(line.indexOf('/'));
    }
}
