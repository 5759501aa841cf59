/*
 * Robolectric tests that drive the drawing viewer the way a user would, and check what reaches the
 * engine, the preferences and the disk. startApp clears the viewer's static state, starts the main
 * screen and writes a small drawing into the local root. openDrawing then taps that drawing and
 * builds the viewer from the intent the main screen started. The private helpers wait for toolbar
 * fragments to show, pull started intents off the activity's queue, and answer screens started for
 * a result by building them, acting on them and feeding their result back. Most checks read the
 * engine calls that ShadowZWDwgJni records, and the files written beside the drawing.
 */
package com.ElreVan.Api.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWSaveAsLocationActivity;
import com.BraroTra.ZWCAD.Activity.ZWSelectFileActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.Net.GoogleDrive.ZWGoogleDriveClient3;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.Fragment.ZWFileListFragmentTest;
import com.ElreVan.Api.Fragment.Dialog.ZWReOAuthFragment;
import com.ElreVan.Api.Fragment.ToolsBar.ZWMainToolsbarFragment;
import com.ElreVan.Api.Jni.ShadowZWDwgJni;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWInfoView;
import com.ElreVan.Api.View.ZWSettingRow;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The viewer opens a drawing tapped in the local tab of the main screen and runs its bars, screens
 * and tools on the engine (the engine stand-in of stubs/com/ElreVan/Api/Jni).
 */
@RunWith(RobolectricTestRunner.class)
public class ZWDwgViewerActivityTest {
    /**
     * The main activity from startApp. openDrawing taps its local list and reads the viewer's
     * intent from its started activities.
     */
    private ZWMainActivity main;
    /**
     * The drawing in the local root. Save-as and export tests look for their output in this file's
     * parent directory.
     */
    private File drawing;

    /**
     * Runs before each test, so every test opens the same one drawing from a fresh main screen.
     */
    @Before
    public void startApp() throws Exception {
        // The viewer keeps its drawing and task queue in statics, as a process would hold them
        // across activities; a new process starts without them.
        ZWDwgViewerActivity.currentFilePath = null;
        // Cleared together with the path, so no viewer from an earlier test is held when the next
        // one starts.
        ZWDwgViewerActivity.activityHolder.setActivity(null);
        // The main screen starts before the file is written. The drawing then goes into the local
        // client's root, where the local tab lists it as "/plan.dwg".
        main = MainScreen.start();
        // the test begins behind the engine's expiry check by its own call
        ShadowZWDwgJni.setExpiredForTest(false);
        drawing = new File(ClientManager.getInstance().getLocalClient().rootLocalPath(), "plan.dwg");
        try (FileOutputStream out = new FileOutputStream(drawing)) {
            // Six bytes are written as the drawing's header. head reads back exactly six bytes, so
            // a saved copy can be compared the same way.
            out.write("AC1032".getBytes());
        }
    }

    /**
     * Taps the drawing in the local tab and returns the viewer once the engine has loaded it.
     */
    private ZWDwgViewerActivity openDrawing() throws Exception {
        // The tap makes the main screen start the viewer. started waits for that intent, and setup
        // runs the viewer through create, start and resume.
        ZWFileListFragmentTest.tap(ZWFileListFragmentTest.localList(main), "/plan.dwg");
        final ZWDwgViewerActivity viewer = Robolectric.buildActivity(ZWDwgViewerActivity.class, started(main, ZWDwgViewerActivity.class)).setup().get();
        // The viewer is returned only once the main bar's view is shown. bar fails the test,
        // naming the tag, if it never shows.
        bar(viewer, "MainToolsbar");
        return viewer;
    }

    /** The drawing open in the edit mode, where the drawing tools are. */
    private ZWDwgViewerActivity openToEdit() throws Exception {
        ZWDwgViewerActivity viewer = openDrawing();
        // The edit-mode group switches the viewer into edit mode, where DrawBtn and the other
        // drawing tools become available.
        viewer.findViewById(R.id.enterEditmodeGroup).performClick();
        return viewer;
    }

    /** The bar under the tag, once its view shows. */
    private static Fragment bar(final Activity viewer, final String tag) throws Exception {
        // The tag doubles as the assertion message, so a bar that never appears fails with its own
        // name. The condition also requires the view to be shown, not just attached.
        assertTrue(tag, AppStartSupport.idleUntil(() -> {
            Fragment bar = viewer.getFragmentManager().findFragmentByTag(tag);
            return bar != null && bar.getView() != null && bar.getView().isShown();
        }));
        // The fragment is looked up again after the wait, because the lambda cannot hand its local
        // back.
        return viewer.getFragmentManager().findFragmentByTag(tag);
    }

    /** The intent of the next screen of the given type (or action) that the activity started. */
    private static Intent started(Activity from, Object typeOrAction) throws Exception {
        // A Class is matched by its name against the intent's component, and a String against the
        // intent's action. For example, ZWDwgViewerActivity.class matches the viewer's component,
        // and Intent.ACTION_CHOOSER matches a chooser intent.
        String wanted = typeOrAction instanceof Class ? ((Class<?>) typeOrAction).getName() : (String) typeOrAction;
        final ArrayList<Intent> found = new ArrayList<Intent>();
        AppStartSupport.idleUntil(() -> {
            // Each poll pops one started intent off the queue. An intent that matches neither the
            // action nor the component is dropped for good, so a later call cannot find it.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && (wanted.equals(next.getAction())
                    || next.getComponent() != null && next.getComponent().getClassName().equals(wanted))) {
                found.add(next);
            }
            return !found.isEmpty();
        });
        // Fails with the wanted name when no matching intent turned up before idleUntil gave up.
        assertFalse(wanted, found.isEmpty());
        return found.get(0);
    }

    /** What the user does on a screen. */
    private interface UserAction<T extends Activity> {
        /**
         * Declared to throw, so lambdas passed to answer can call helpers such as answer and
         * tapRow that themselves throw.
         */
        void on(T screen) throws Exception;
    }

    /** The request the activity started for a result of the given type (or action), once it has. */
    private static ShadowActivity.IntentForResult forResult(Activity from, String typeOrAction) throws Exception {
        final ArrayList<ShadowActivity.IntentForResult> found = new ArrayList<ShadowActivity.IntentForResult>();
        AppStartSupport.idleUntil(() -> {
            // Pops for-result requests until one matches or the queue is empty. Requests that do
            // not match are discarded along the way.
            for (ShadowActivity.IntentForResult next; found.isEmpty() && (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (typeOrAction.equals(next.intent.getAction())
                        || next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(typeOrAction)) {
                    found.add(next);
                }
            }
            return !found.isEmpty();
        });
        assertFalse(typeOrAction, found.isEmpty());
        return found.get(0);
    }

    /** Shows the screen the activity started for a result, lets the user act on it, and hands its result back. */
    private static <T extends Activity> T answer(Activity from, Class<T> type, UserAction<T> action) throws Exception {
        // The request must already have been made. forResult fails the test if no request for this
        // type turns up.
        ShadowActivity.IntentForResult request = forResult(from, type.getName());
        // The screen is built from the very intent that was requested, so it sees the same extras
        // its caller sent.
        T screen = Robolectric.buildActivity(type, request.intent).setup().get();
        action.on(screen);
        // The action has to end the screen, for example through its confirm group. Otherwise the
        // wait fails before any result is passed back.
        assertTrue(AppStartSupport.idleUntil(() -> screen.isFinishing()));
        // Feeds the screen's result code and data to the caller's result callback, as the system
        // would when a screen started for a result finishes.
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Lets the work the caller posts after the result run before the test goes on.
        AppStartSupport.settle();
        return screen;
    }

    /** Taps the row at the position of the screen's option list. */
    private static void tapRow(Activity screen, int position) {
        ListView rows = (ListView) screen.findViewById(R.id.listView);
        // Lays out the list's rows, so getChildAt can return a row view at all.
        shadowOf(rows).populateItems();
        // The position is passed as both the row position and the item id.
        rows.performItemClick(rows.getChildAt(position), position, position);
    }

    /** Opens the viewer's More menu and picks the row of the given option there. */
    private void runMoreMenuOption(ZWDwgViewerActivity viewer, final int option, final String title) throws Exception {
        // The More button starts ZWDwgOperationActivity for a result, and answer picks that
        // request up.
        viewer.findViewById(R.id.moreButtonGroup).performClick();
        answer(viewer, ZWDwgOperationActivity.class, menu -> {
            // The menu's OptionIndexArray lists option numbers in row order, so the row is that
            // option's index in it. With an array of [3, 1, 5], option 1 is row 1.
            int position = menu.getIntent().getIntegerArrayListExtra("OptionIndexArray").indexOf(option);
            tapRow(menu, position);
            // The row's title is checked after the tap, so a menu that puts a different option at
            // that row fails the test instead of running the wrong thing.
            assertEquals(title, ((TextView) ((ListView) menu.findViewById(R.id.listView)).getChildAt(position).findViewById(R.id.titleView)).getText().toString());
        });
    }

    /** The shown key of the keyboard that reads the label, as the user finds it. */
    private static View key(View keyboard, String label) {
        // Depth-first search that checks the view itself first. Only a shown TextView whose text
        // equals the label matches, so a hidden key with the same label is passed over.
        if (keyboard instanceof TextView && keyboard.isShown() && ((TextView) keyboard).getText().toString().equals(label)) return keyboard;
        // The loop runs only for ViewGroups. A leaf that does not match ends with null.
        for (int i = 0; keyboard instanceof ViewGroup && i < ((ViewGroup) keyboard).getChildCount(); i++) {
            View found = key(((ViewGroup) keyboard).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Reads the first six bytes of the file as ASCII, to compare with the header form that
     * startApp writes.
     */
    private static String head(File file) throws Exception {
        byte[] head = new byte[6];
        try (FileInputStream in = new FileInputStream(file)) {
            // A single read is used. A file shorter than six bytes leaves the rest of the array as
            // zero bytes.
            in.read(head);
        }
        return new String(head, "US-ASCII");
    }

    @Test
    public void aDrawingOpensInTheViewerWithItsMainToolbar() throws Exception {
        ZWDwgViewerActivity viewer = openDrawing();

        // The engine has to be ready to take a command once the viewer shows its main bar.
        assertTrue(ZWDwgJni.readyForCommand());
        // The title shows the file name without its folder.
        assertEquals("plan.dwg", ((TextView) viewer.findViewById(R.id.titleText)).getText().toString());
        // A drawing opens for viewing: the drawing tools wait for the edit mode.
        assertFalse(viewer.findViewById(R.id.DrawBtn).isShown());
        assertTrue(viewer.findViewById(R.id.LayerBtn).isShown());
        // no prompt, point fields or search bar lie over a drawing at rest
        for (int id : new int[] {R.id.promtTextGroup, R.id.XPos, R.id.searchField, R.id.cancelSearchGroup}) {
            // Each view's resource name is the assertion message, so a failure names the view that
            // showed.
            assertFalse(viewer.getResources().getResourceEntryName(id), viewer.findViewById(id).isShown());
        }
    }

    @Test
    public void aDrawingToolRunsItsCommandOnTheEngineAndItsEndMarksTheDrawingModified() throws Exception {
        final ZWDwgViewerActivity viewer = openToEdit();
        // In edit mode, the Draw button opens the drawing bar under the tag DrawToolsbar.
        viewer.findViewById(R.id.DrawBtn).performClick();
        Fragment drawBar = bar(viewer, "DrawToolsbar");
        assertEquals("Line", ((TextView) drawBar.getView().findViewById(R.id.LineBtn)).getText().toString());

        drawBar.getView().findViewById(R.id.LineBtn).performClick();
        // The outcome of this wait is not asserted. The next line checks which command the engine
        // received.
        AppStartSupport.idleUntil(() -> ZWDwgJni.isInCommand());

        // The line tool has to send the engine exactly the cmdLine command.
        assertEquals(ZWDwgJni.cmdLine, ShadowZWDwgJni.getLastCommand());
        assertTrue(drawBar.getView().findViewById(R.id.LineBtn).isSelected());

        // OK ends the running command. The save group then shows because the engine reports the
        // drawing as modified.
        drawBar.getView().findViewById(R.id.okBtn).performClick();
        assertTrue(AppStartSupport.idleUntil(() -> viewer.findViewById(R.id.saveGroup).isShown()));
        assertTrue(ZWDwgJni.isModified());
        assertFalse(ZWDwgJni.isInCommand());
    }

    @Test
    public void theLengthTypedOnTheUnitEditorsKeysReachesTheEngine() throws Exception {
        ZWDwgViewerActivity viewer = openToEdit();
        viewer.findViewById(R.id.DrawBtn).performClick();
        bar(viewer, "DrawToolsbar").getView().findViewById(R.id.LineBtn).performClick();

        // the engine asks for the line's length: the unit bar shows it, a touch opens the editor
        View length = bar(viewer, "UnitViewToolsbar").getView().findViewById(R.id.UnitViewTextView);
        // Only an ACTION_UP is sent, at (5, 5) inside the unit view. That lone event is what opens
        // the unit editor here.
        long now = SystemClock.uptimeMillis();
        length.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        View keys = bar(viewer, "UnitEditorToolsbar").getView().findViewById(R.id.zwKeyboardView);
        // The keys are found by their labels among the shown views of the keyboard, as a user
        // would find them.
        key(keys, "2").performClick();
        key(keys, "5").performClick();

        // After the keys 2 and 5, the last engine call has to carry the whole typed value, 25.0,
        // and not just the last digit.
        assertEquals("newReal 25.0", ShadowZWDwgJni.getCalls().get(ShadowZWDwgJni.getCalls().size() - 1));
    }

    @Test
    public void theTextToolAsksForItsTextInTheTextEditorAndHandsItToTheEngine() throws Exception {
        ZWDwgViewerActivity viewer = openToEdit();
        viewer.findViewById(R.id.DrawBtn).performClick();
        bar(viewer, "DrawToolsbar").getView().findViewById(R.id.TextBtn).performClick();

        // The text tool starts the text editor directly rather than for a result. defValue is
        // empty because a new text has no earlier value.
        Intent asked = started(viewer, ZWTextEditorActivity.class);
        assertEquals("", asked.getStringExtra("defValue"));
        ZWTextEditorActivity editor = Robolectric.buildActivity(ZWTextEditorActivity.class, asked).setup().get();
        ((EditText) editor.findViewById(R.id.TextEditorText)).setText("Door");
        // The confirm group sits in the editor's title bar.
        editor.findViewById(R.id.texteditor_title).findViewById(R.id.rightGroup).performClick();

        // No result is fed back to the viewer, so the "newString Door" call must come from the
        // editor on its own when it confirms.
        assertTrue(editor.isFinishing());
        assertTrue(ShadowZWDwgJni.getCalls().contains("newString Door"));
        // the text ends the command: the drawing has a change to save
        assertTrue(AppStartSupport.idleUntil(() -> viewer.findViewById(R.id.saveGroup).isShown()));
        assertFalse(ZWDwgJni.isInCommand());
    }

    @Test
    public void theAnnotationBarShowsAndItsToolsRunTheirCommands() throws Exception {
        ZWDwgViewerActivity viewer = openToEdit();
        viewer.findViewById(R.id.AnnotationBtn).performClick();
        // The annotation bar has to be shown before its buttons can be checked with isShown.
        View annotationBar = bar(viewer, "AnnotationToolsbar").getView();
        assertTrue(annotationBar.findViewById(R.id.MTextBtn).isShown());

        final View arrow = annotationBar.findViewById(R.id.ArrowBtn);
        arrow.performClick();
        // The tool's selected state is waited for rather than checked at once. Only after that is
        // the engine's last command read.
        assertTrue(AppStartSupport.idleUntil(() -> arrow.isSelected()));
        assertEquals(905, ShadowZWDwgJni.getLastCommand());
    }

    @Test
    public void theBackgroundColourIsPickedOnTheViewModeBarOrInTheColourPicker() throws Exception {
        ZWDwgViewerActivity viewer = openDrawing();
        viewer.findViewById(R.id.ViewModeBtn).performClick();
        View viewModeBar = bar(viewer, "ViewModeToolsbar").getView();

        // A swatch on the view-mode bar sends its palette index to the engine directly, with no
        // further screen.
        viewModeBar.findViewById(R.id.colorBtn3).performClick();
        assertTrue(ShadowZWDwgJni.getCalls().contains("changeBgColorIndex 3"));

        // The sixth button does not set a colour itself. It starts the colour picker for a result.
        viewModeBar.findViewById(R.id.colorBtn6).performClick();
        answer(viewer, ZWColorPickerActivity.class, picker -> {
            // ByLayer and ByBlock are colours of entities only
            assertFalse(picker.findViewById(R.id.ByLayerGroup).isShown());
            // Typing 5 on the picker's keyboard and confirming sends the index as
            // "changeBgColorIndex -5", which the next assertion checks against the full call list.
            key(picker.findViewById(R.id.zwKeyboardView), "5").performClick();
            picker.findViewById(R.id.actionbar).findViewById(R.id.rightGroup).performClick();
        });
        // a colour of the index palette goes to the engine negated
        assertTrue(ShadowZWDwgJni.getCalls().toString(), ShadowZWDwgJni.getCalls().contains("changeBgColorIndex -5"));
    }

    @Test
    public void aLayersColourIsPickedFromTheColourButtonOfItsRow() throws Exception {
        // a premium tool: the test signs in a paid member by its own call
        AppStartSupport.signInMember(true);
        ZWDwgViewerActivity viewer = openToEdit();
        viewer.findViewById(R.id.LayerBtn).performClick();
        ListView layers = (ListView) bar(viewer, "LayerListToolsbar").getView().findViewById(R.id.LayerList);
        shadowOf(layers).populateItems();
        // a tap on the colour button of the first layer's row
        View row = layers.getChildAt(0);
        // The colour button inside the row. The tap below has to land on it for the row to pick
        // the layer's colour.
        View colour = row.findViewById(R.id.LayerColorBtn);
        // Finds the button's centre in the row's coordinates. Start from half its size, then add
        // the left and top of the button and of each parent up to the row. A 40 px button at left
        // 200 inside a child at left 10 gives x = 20 + 200 + 10 = 230.
        int x = colour.getWidth() / 2, y = colour.getHeight() / 2;
        for (View v = colour; v != row; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap that the row's touch handling
        // routes to the button.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The item click is sent as well, after the touch.
        layers.performItemClick(row, 0, 0);
        answer(viewer, ZWColorPickerActivity.class, picker -> {
            // colour 3 is tapped among the swatches
            View swatch = picker.findViewById(R.id.colorBtn3);
            // The swatch has to be laid out with a height before it is tapped, so that a collapsed
            // swatch fails here.
            assertTrue(swatch.isShown() && swatch.getHeight() > 0);
            swatch.performClick();
            picker.findViewById(R.id.actionbar).findViewById(R.id.rightGroup).performClick();
        });

        // Opens the first layer in the engine so its colour can be read. That colour has to be the
        // RGB of palette index 3.
        ZWDwgJni.openLayer(0);
        assertEquals(ZWDwgJni.getColorAtPaletteIndex(3), ZWDwgJni.getLayerColor());

        // a layer added on the bar shows in its list at once
        bar(viewer, "LayerListToolsbar").getView().findViewById(R.id.AddLayer).performClick();
        answer(viewer, ZWDialogActivity.class, dialog -> {
            ((EditText) dialog.findViewById(R.id.inputField)).setText("Walls");
            dialog.findViewById(R.id.okBtn).performClick();
        });
        // The list goes from the single first layer to two rows once Walls has been added.
        assertTrue(AppStartSupport.idleUntil(() -> layers.getAdapter().getCount() == 2));
        // Lays the rows out again, because the new row did not exist at the earlier populate.
        shadowOf(layers).populateItems();
        assertEquals("Walls", ((TextView) layers.getChildAt(1).findViewById(R.id.LayerNameText)).getText().toString());
    }

    @Test
    public void theMoreMenuOpensTheFileInfoAndTheDraftSettingsWithTheirScreens() throws Exception {
        ZWDwgViewerActivity viewer = openDrawing();
        // More menu option 1 has to read FileInfo.
        runMoreMenuOption(viewer, 1, viewer.getString(R.string.FileInfo));
        Intent infoIntent = started(viewer, ZWDwgFileInfoActivity.class);
        // The file info screen receives the open drawing's full path.
        assertEquals(drawing.getPath(), infoIntent.getStringExtra("FilePath"));
        ZWDwgFileInfoActivity info = Robolectric.buildActivity(ZWDwgFileInfoActivity.class, infoIntent).setup().get();
        // each row of the file info reads its title
        assertEquals(viewer.getString(R.string.FileType), ((ZWInfoView) info.findViewById(R.id.FileInfoType)).getTitleView().getText().toString());

        // the draft settings are offered in the edit mode
        viewer.findViewById(R.id.enterEditmodeGroup).performClick();
        // Option 2 is the draft settings. It is reached after switching to edit mode on the same
        // viewer.
        runMoreMenuOption(viewer, 2, viewer.getString(R.string.DraftSettings));
        ZWDraftSettingActivity settings = Robolectric.buildActivity(ZWDraftSettingActivity.class, started(viewer, ZWDraftSettingActivity.class)).setup().get();
        // the default unit of new drawings flips from inches to millimetres on the unit row, whose
        // subtitle each drawn frame keeps clear of the unit buttons
        View units = settings.findViewById(R.id.FileUnitGroup);
        units.performClick();
        // The unit row stores 0 under the default-unit key. The -1 default only shows up when
        // nothing was stored.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(settings).getInt(settings.getString(R.string.ZWDefaultDrawingUnitKey), -1));
        // Fires the draw listeners by hand, since the frame that sets the subtitle's margin is
        // driven from them.
        units.getViewTreeObserver().dispatchOnDraw();
        View subtitle = ((ZWSettingRow) settings.findViewById(R.id.FileUnitZWSettingRow)).getSubTitleView();
        // The subtitle's right margin has to equal the unit group's width, so the text ends where
        // the buttons begin.
        assertTrue(AppStartSupport.idleUntil(() -> ((ViewGroup.MarginLayoutParams) subtitle.getLayoutParams()).rightMargin == units.getWidth()));
        View snap = settings.findViewById(R.id.SnapRow);
        assertEquals(viewer.getString(R.string.Snap), ((TextView) snap.findViewById(R.id.settingTitle)).getText().toString());
        assertTrue(snap.findViewById(R.id.settingSwitchButton).isShown());
        // the snap modes are offered while snapping is on
        snap.findViewById(R.id.settingSwitchButton).performClick();
        // With snapping switched off, the snap-mode row is hidden.
        assertFalse(settings.findViewById(R.id.SnapSettingRow).isShown());
        // Snapping is switched back on, so that the snap-mode row can be opened.
        snap.findViewById(R.id.settingSwitchButton).performClick();
        settings.findViewById(R.id.SnapSettingRow).performClick();
        // bar also works on the settings screen: it waits until the SnapModeFragment's view is
        // shown.
        bar(settings, "SnapModeFragment");
        // The snap-mode fragment is popped, so the line-type row underneath can take the next
        // click.
        settings.getFragmentManager().popBackStackImmediate();
        settings.findViewById(R.id.lineTypeRow).performClick();
        // in portrait the scales are typed on the keyboard that slides in, the landscape one stays hidden
        assertFalse(bar(settings, "LineTypeSettingFragment").getView().findViewById(R.id.zwKeyboardView).isShown());
    }

    @Test
    public void aKeyTheScaleFieldRefusesLeavesItsSelectedDigitsInPlace() throws Exception {
        ZWDwgViewerActivity viewer = openToEdit();
        runMoreMenuOption(viewer, 2, viewer.getString(R.string.DraftSettings));
        ZWDraftSettingActivity settings = Robolectric.buildActivity(ZWDraftSettingActivity.class, started(viewer, ZWDraftSettingActivity.class)).setup().get();
        settings.findViewById(R.id.lineTypeRow).performClick();
        EditText scale = (EditText) bar(settings, "LineTypeSettingFragment").getView().findViewById(R.id.etGScaleFactor);
        // Focus and a settle come before the text is set, so the keyboard is in place for the
        // field.
        scale.requestFocus();
        AppStartSupport.settle();
        scale.setText("1.5");
        // with the 5 selected, a second dot is refused
        scale.setSelection(2, 3);
        // The key is searched from the window's decor view, because the keyboard is not inside the
        // scale field's fragment.
        key(settings.getWindow().getDecorView(), ".").performClick();

        // The refused dot leaves the text, and with it the selected 5, unchanged.
        assertEquals("1.5", scale.getText().toString());
    }

    @Test
    public void saveAsWritesTheDrawingInTheChosenVersion() throws Exception {
        ZWDwgViewerActivity viewer = openDrawing();
        // Option 5 is Save As. Its location screen is started for a result and answered below.
        runMoreMenuOption(viewer, 5, viewer.getString(R.string.SaveAs));
        answer(viewer, ZWSaveAsLocationActivity.class, location -> {
            ((EditText) location.findViewById(R.id.fileName)).setText("plan2010");
            // The version row starts a list screen from the location screen itself. The nested
            // answer therefore feeds its result to the location screen, not to the viewer.
            location.findViewById(R.id.versionLayout).performClick();
            Fragment form = location.getFragmentManager().findFragmentByTag("SaveAsLocationFragment");
            answer(location, ZWDwgOperationWithTitleActivity.class, versions -> tapRow(versions,
                    versions.getIntent().getStringArrayListExtra("OptionTextArray").indexOf("2010")));
            assertEquals("2010", ((TextView) form.getView().findViewById(R.id.version)).getText().toString());
            // The title bar's right group confirms, ends the location screen, and the outer answer
            // hands its result to the viewer.
            location.findViewById(R.id.titlebar).findViewById(R.id.rightGroup).performClick();
        });

        // The new name goes with the .dwg extension in the drawing's own folder.
        File saved = new File(drawing.getParentFile(), "plan2010.dwg");
        assertTrue(AppStartSupport.idleUntil(() -> saved.isFile()));
        // The test expects this header for a copy saved in the 2010 version.
        assertEquals("AC1024", head(saved));
    }

    @Test
    public void theFormatChosenForSaveAsOutlastsATurnOfTheScreen() throws Exception {
        ZWDwgViewerActivity viewer = openDrawing();
        runMoreMenuOption(viewer, 5, viewer.getString(R.string.SaveAs));
        // The request is taken by hand rather than through answer, because the location screen is
        // recreated between the format choice and the confirm.
        ShadowActivity.IntentForResult request = forResult(viewer, ZWSaveAsLocationActivity.class.getName());
        ActivityController<ZWSaveAsLocationActivity> location = Robolectric.buildActivity(ZWSaveAsLocationActivity.class, request.intent).setup();
        location.get().findViewById(R.id.formatLayout).performClick();
        answer(location.get(), ZWDwgOperationWithTitleActivity.class, formats -> tapRow(formats,
                formats.getIntent().getStringArrayListExtra("OptionTextArray").indexOf("dxf")));
        // Recreate tears down the activity and builds it again. The dxf format chosen before must
        // still be in force afterwards.
        location.recreate();
        ((EditText) location.get().findViewById(R.id.fileName)).setText("plan2");
        location.get().findViewById(R.id.titlebar).findViewById(R.id.rightGroup).performClick();
        // The result of the recreated screen is handed to the viewer by hand, since answer was not
        // used for this screen.
        shadowOf(viewer).receiveResult(request.intent, shadowOf(location.get()).getResultCode(), shadowOf(location.get()).getResultIntent());

        // The dxf choice shows in the extension of the file written beside the drawing.
        File saved = new File(drawing.getParentFile(), "plan2.dxf");
        assertTrue(AppStartSupport.idleUntil(() -> saved.isFile()));
    }

    @Test
    public void exportToAnImageWritesTheImageOfTheChosenNameBesideTheDrawing() throws Exception {
        final ZWDwgViewerActivity viewer = openDrawing();
        // Option 22 is Export. It shows a bar listing the export formats.
        runMoreMenuOption(viewer, 22, viewer.getString(R.string.Export));
        ListView formats = (ListView) bar(viewer, "ExportToolsbar").getView().findViewById(R.id.listView);
        shadowOf(formats).populateItems();
        // Three formats are listed. The first is the image export used here.
        assertEquals(3, formats.getChildCount());
        formats.performItemClick(formats.getChildAt(0), 0, 0);

        // peek leaves the request in the queue, so answer can still pop it next.
        assertTrue(AppStartSupport.idleUntil(() -> shadowOf(viewer).peekNextStartedActivityForResult() != null));
        // Holds the resolution text outside the lambda, because locals captured by a lambda cannot
        // be reassigned.
        final ArrayList<String> resolution = new ArrayList<String>();
        answer(viewer, ZWExportActivity.class, export -> {
            // a blank preview of the picture shows before the export
            assertTrue(AppStartSupport.idleUntil(() -> ((ImageView) export.findViewById(R.id.previewView)).getDrawable() != null));
            ListView options = (ListView) export.findViewById(R.id.listView);
            shadowOf(options).populateItems();
            for (int i = 0; i < options.getChildCount(); i++) {
                // Finds the option row whose title reads Resolution and keeps its content, to
                // compare with the image written.
                if (((TextView) options.getChildAt(i).findViewById(R.id.infoTitle)).getText().toString().equals(export.getString(R.string.Resolution))) {
                    resolution.add(((TextView) options.getChildAt(i).findViewById(R.id.infoContent)).getText().toString());
                }
            }
            export.findViewById(R.id.actionbar).findViewById(R.id.rightGroup).performClick();
        });
        answer(viewer, ZWSaveAsLocationActivity.class, location -> {
            // an export has no file version or format to choose
            assertFalse(location.findViewById(R.id.versionLayout).isShown() || location.findViewById(R.id.formatLayout).isShown());
            location.findViewById(R.id.titlebar).findViewById(R.id.rightGroup).performClick();
        });

        // The image keeps the drawing's name, takes a .jpg extension, and is written in the
        // drawing's folder.
        File image = new File(drawing.getParentFile(), "plan.jpg");
        assertTrue(AppStartSupport.idleUntil(() -> image.isFile()));
        BufferedImage written = ImageIO.read(image);
        // The shown resolution reads as width, " x ", height, for example "800 x 600", and has to
        // match the written image's size.
        assertEquals(resolution.get(0), written.getWidth() + " x " + written.getHeight());
        assertEquals(viewer.getString(R.string.message_fileExporedSuccssIn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAsAnImageHandsTheExportedPictureToTheSystemsShareSheet() throws Exception {
        ZWDwgViewerActivity viewer = openDrawing();
        viewer.findViewById(R.id.shareButtonGroup).performClick();
        // Share as picture starts the area choice for a result next.
        answer(viewer, ZWDwgShareActivity.class, share -> share.findViewById(R.id.shareWithPic).performClick());
        answer(viewer, ZWDwgOperationWithTitleActivity.class, area -> {
            // The area list's row 1 is picked, then confirmed.
            tapRow(area, 1);
            area.findViewById(R.id.actionbar).findViewById(R.id.rightGroup).performClick();
        });

        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = started(viewer, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI's path names the exported file.
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.getName(), shared.getName().startsWith("plan_exportForShare_"));
    }

    @Test
    public void theAnnotationImageToolAsksForTheNoteOfTheImagePickedFromTheGallery() throws Exception {
        // a premium tool: the test signs in a paid member by its own call
        AppStartSupport.signInMember(true);
        ZWDwgViewerActivity viewer = openToEdit();
        viewer.findViewById(R.id.AnnotationBtn).performClick();
        bar(viewer, "AnnotationToolsbar").getView().findViewById(R.id.AnnotationImageBtn).performClick();
        // Option 18 of the image tool's menu leads to the gallery request below.
        answer(viewer, ZWDwgOperationActivity.class, options -> tapRow(options,
                options.getIntent().getIntegerArrayListExtra("OptionIndexArray").indexOf(18)));

        // the gallery hands back a photo
        ShadowActivity.IntentForResult gallery = forResult(viewer, MediaStore.ACTION_PICK_IMAGES);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // An 8 by 8 PNG is registered as the content behind the URI, so opening that URI through
        // the content resolver returns real image bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        Uri uri = Uri.parse("content://media/picker/1");
        shadowOf(viewer.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo.toByteArray()));
        // The gallery's answer is fed back directly, with the URI as the intent's data.
        shadowOf(viewer).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Intent editor = started(viewer, ZWAnnotationImageEditorActivity.class);
        // The picked image is handed to the note editor through the temporary image path, not
        // through the content URI.
        assertEquals(ElreVan_Api_FileManager.getTempImageFilePath(), editor.getStringExtra("filePath"));
        assertEquals("", editor.getStringExtra("defValue"));

        // the note's screen keeps its picture when the screen turns
        ActivityController<ZWAnnotationImageEditorActivity> note = Robolectric.buildActivity(ZWAnnotationImageEditorActivity.class, editor).setup();
        // Recreate turns the screen. The image view must still hold a bitmap afterwards.
        note.recreate();
        ImageView image = note.get().findViewById(R.id.AnnotationImageEditorImage);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void aCloudAccountThatMustSignInAgainAsksSoInTheFilePickerOfTheAnnotationImageTool() throws Exception {
        // a Google Drive account whose sign-in has to be renewed
        ClientManager.getInstance().addClient(new ZWGoogleDriveClient3("g-1", "My Drive"));
        AppStartSupport.signInMember(true);
        ZWDwgViewerActivity viewer = openToEdit();
        viewer.findViewById(R.id.AnnotationBtn).performClick();
        bar(viewer, "AnnotationToolsbar").getView().findViewById(R.id.AnnotationImageBtn).performClick();
        answer(viewer, ZWDwgOperationActivity.class, options -> tapRow(options,
                options.getIntent().getIntegerArrayListExtra("OptionIndexArray").indexOf(19)));

        // the file picker: Cloud Drawings, then the account's row
        ZWSelectFileActivity picker = Robolectric.buildActivity(ZWSelectFileActivity.class, forResult(viewer, ZWSelectFileActivity.class.getName()).intent).setup().get();
        // Two taps, each at position 1 in the list of the last fragment: Cloud Drawings first,
        // then the account's row.
        for (int row = 0; row < 2; row++) {
            List<Fragment> shown = picker.getFragmentManager().getFragments();
            ((ListView) shown.get(shown.size() - 1).getView().findViewById(com.BraroTra.ZWCAD.R.id.main_browser_listview)).performItemClick(null, 1, 1);
            MainScreen.idle();
        }
        // The account that must sign in again shows the re-sign-in fragment in the picker.
        assertTrue(AppStartSupport.idleUntil(() -> picker.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ZWReOAuthFragment)));
    }

    @Test
    public void aNewPaletteMadeInTheBlockPickerIsCreatedAndShown() throws Exception {
        // a premium tool: the test signs in a paid member by its own call
        AppStartSupport.signInMember(true);
        ZWDwgViewerActivity viewer = openToEdit();
        viewer.findViewById(R.id.DrawBtn).performClick();
        bar(viewer, "DrawToolsbar").getView().findViewById(R.id.InsertBlockBtn).performClick();
        // The block picker is started directly, and its own requests are answered on the picker,
        // not on the viewer.
        ZWBlockPickerActivity picker = Robolectric.buildActivity(ZWBlockPickerActivity.class, started(viewer, ZWBlockPickerActivity.class)).setup().get();
        picker.findViewById(R.id.AddPaletteBtn).performClick();
        // Option 20 of the add-palette menu asks for a name in a dialog.
        answer(picker, ZWDwgOperationActivity.class, options -> tapRow(options,
                options.getIntent().getIntegerArrayListExtra("OptionIndexArray").indexOf(20)));
        answer(picker, ZWDialogActivity.class, dialog -> {
            ((EditText) dialog.findViewById(R.id.inputField)).setText("Doors");
            dialog.findViewById(R.id.okBtn).performClick();
        });

        // the engine writes the palette drawing, and the picker shows the new palette
        assertTrue(AppStartSupport.idleUntil(() -> String.format(picker.getString(R.string.PaletteCreated), "Doors").equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Doors", ((TextView) picker.findViewById(R.id.paletteTitle)).getText().toString());
    }

    @Test
    public void searchResultsFromTheEngineAreReadOrRefused() {
        // Built with new, with no lifecycle, because parseSearchResult is called as a plain method
        // here.
        ZWDwgViewerActivity viewer = new ZWDwgViewerActivity();

        // The count comes from value.count, which is 3 in this reply.
        assertEquals(3, viewer.parseSearchResult("{\"type\":\"text\",\"value\":{\"index\":1,\"count\":3}}").getCount());
        // A reply without a value gives null.
        assertNull(viewer.parseSearchResult("{\"type\":\"text\"}"));
        // Text that is not JSON also gives null rather than throwing.
        assertNull(viewer.parseSearchResult("not json"));
    }

    /** The export screen of an image export, opened from the More menu, once its preview shows. */
    private ActivityController<ZWExportActivity> openImageExport(ZWDwgViewerActivity viewer) throws Exception {
        // The same path as the image-export test: Export from the More menu, then the first
        // format.
        runMoreMenuOption(viewer, 22, viewer.getString(R.string.Export));
        ListView formats = (ListView) bar(viewer, "ExportToolsbar").getView().findViewById(R.id.listView);
        shadowOf(formats).populateItems();
        formats.performItemClick(formats.getChildAt(0), 0, 0);
        // The controller is returned, not the activity, so tests can pause it or drive it further.
        ActivityController<ZWExportActivity> export = Robolectric.buildActivity(ZWExportActivity.class,
                forResult(viewer, ZWExportActivity.class.getName()).intent).setup();
        // The export screen counts as open only once its preview drawable is set.
        assertTrue(AppStartSupport.idleUntil(() -> ((ImageView) export.get().findViewById(R.id.previewView)).getDrawable() != null));
        return export;
    }

    @Test
    public void anExportThatEndsWhileItsScreenIsPausedStillHandsBackItsResult() throws Exception {
        ActivityController<ZWExportActivity> export = openImageExport(openDrawing());
        // The confirm group starts the export. Its end arrives later, after the pause below.
        export.get().findViewById(R.id.actionbar).findViewById(R.id.rightGroup).performClick();
        // the user switches to another app before the export's end comes back
        export.pause();

        // The screen still has to finish with RESULT_OK although it was paused when the export
        // ended.
        assertTrue(AppStartSupport.idleUntil(() -> export.get().isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(export.get()).getResultCode());
    }

    @Test
    public void aSecondTapOnBackWhileTheExportScreenClosesIsIgnored() throws Exception {
        ActivityController<ZWExportActivity> export = openImageExport(openDrawing());
        View back = export.get().findViewById(R.id.actionbar).findViewById(R.id.leftGroup);
        // The first tap on the action bar's left group starts closing the screen.
        back.performClick();
        assertTrue(AppStartSupport.idleUntil(() -> export.get().isFinishing()));
        // A second tap after the screen has started finishing must not change its result.
        back.performClick();
        AppStartSupport.settle();

        // The result stays RESULT_CANCELED from the first tap.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(export.get()).getResultCode());
    }

    /** A call of the engine, made on a thread of its own as the engine makes it. */
    private static void fromEngine(Runnable call) throws Exception {
        // Runs the call on a new thread and waits until that thread ends, so the viewer has to
        // handle a call that does not come from the main thread.
        final Thread engine = new Thread(call);
        engine.start();
        // Any UI work the call posts can still be pending after the thread ends. Callers settle or
        // wait on the outcome afterwards.
        assertTrue(AppStartSupport.idleUntil(() -> !engine.isAlive()));
    }

    @Test
    public void aCloseTheEngineAsksForWithOnlyTheUnitBarOpenLeavesTheBarsWorking() throws Exception {
        ZWDwgViewerActivity viewer = openToEdit();
        // the engine asks for a length while no bar is open, then closes its option bars
        ZWDwgJni.refreshUnitView(0, 0);
        bar(viewer, "UnitViewToolsbar");
        // The engine's close comes from its own thread, while only the unit bar is open.
        fromEngine(() -> ZWDwgJni.hideModifyOptionsBar());
        AppStartSupport.settle();

        // Drawing still works afterwards: the Draw button has to show its bar again.
        viewer.findViewById(R.id.DrawBtn).performClick();
        bar(viewer, "DrawToolsbar");
    }

    @Test
    public void theEngineHidesTheMainToolbarAlsoWhenOnlyTheUnitBarIsOpen() throws Exception {
        ZWDwgViewerActivity viewer = openToEdit();
        ZWDwgJni.refreshUnitView(0, 0);
        bar(viewer, "UnitViewToolsbar");

        // Hiding the toolbars from the engine thread has to reach the main bar as well.
        fromEngine(() -> ZWDwgJni.showToolsBar(false));
        // a hidden bar lies below the screen's bottom edge
        final View mainBar = viewer.findViewById(ZWMainToolsbarFragment.mainToolbarContainerId);
        // The main bar is hidden by a negative bottom margin, which moves it below the screen's
        // bottom edge.
        assertTrue(AppStartSupport.idleUntil(() -> ((ViewGroup.MarginLayoutParams) mainBar.getLayoutParams()).bottomMargin < 0));
    }

    @Test
    public void theArrayBarShowsTheShiftBetweenColumnsAsADistanceAsItDoesTheShiftBetweenRows() throws Exception {
        ZWDwgViewerActivity viewer = openToEdit();
        // the engine's array command holds 2.5 between rows and between columns, and shows its options
        ZWDwgJni.setEditorNewDoubleValue(5, 2.5);
        ZWDwgJni.setEditorNewDoubleValue(6, 2.5);
        // Option bar 3 is the array bar, matched below by its fragment tag.
        fromEngine(() -> ZWDwgJni.showModifyOptionsBar(3));
        View arrayBar = bar(viewer, "ZWArrayToolsbarFragment").getView();

        String rows = ((TextView) arrayBar.findViewById(R.id.rowShiftTextEdit)).getText().toString();
        // The columns' shift field has to show the same text as the rows' field, since both values
        // are 2.5.
        assertEquals(rows, ((TextView) arrayBar.findViewById(R.id.lineShiftTextEdit)).getText().toString());
    }

    @Test
    public void theMoveOptionsShowTheLengthAsADistance() throws Exception {
        ZWDwgViewerActivity viewer = openToEdit();
        // Value slot 3 is set before the bar opens, so the bar reads 12.5 when it is shown.
        ZWDwgJni.setEditorNewDoubleValue(3, 12.5);
        // the engine's move command asks for its options bar from the engine thread
        fromEngine(() -> ZWDwgJni.showModifyOptionsBar(1));
        View options = bar(viewer, "MoveOptionsToolsbar").getView();

        // The length shows with two decimal places, 12.5 becoming "12.50".
        assertEquals("12.50", ((TextView) options.findViewById(R.id.lengthTextEdit)).getText().toString());
    }

    // a screen 322 dp wide: the bar's line is 262 px long, not a multiple of its three steps
    @Test
    @Config(qualifiers = "w322dp")
    public void aTapAtTheRightEndOfTheAutosaveBarPicksItsLongestInterval() throws Exception {
        ZWDwgViewerActivity viewer = openToEdit();
        runMoreMenuOption(viewer, 2, viewer.getString(R.string.DraftSettings));
        ZWDraftSettingActivity settings = Robolectric.buildActivity(ZWDraftSettingActivity.class, started(viewer, ZWDraftSettingActivity.class)).setup().get();
        View bar = settings.findViewById(R.id.AutosaveIntevalRangeBar);
        // x is the bar's rightmost pixel and y lies at 40 percent of its height, inside the bar's
        // touch area.
        float x = bar.getWidth() - 1, y = bar.getHeight() * 0.4f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        // The longest interval is stored as the string "30" under the autosave key. The test waits
        // for that write.
        assertTrue(AppStartSupport.idleUntil(() -> "30".equals(PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.ZWAutosaveIntervalKey), null))));
    }
}
