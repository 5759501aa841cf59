package com.BraroTra.ZWCAD;

import static org.junit.Assert.assertTrue;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.file.CadApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates every layout of the app (src/main/res/layout) in the app theme, inside an activity so
 * that fragment tags work: a layout that names a missing view class, a class without the
 * inflating constructor, or an attribute its view cannot take fails here. Then it holds the
 * layouts to what the code of the app does with them.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {
    /** ZWDwgView casts its context to the viewer, and the tablet help fragments cast theirs to ZWHelpActivity. */
    private static final Set<String> OWN_HOST = Set.of("dwgwindow", "zw_app_helppad_activity");

    private Context context;
    private LayoutInflater inflater;

    @Before
    public void setUp() {
        // The app's start sets these before any screen shows; custom views read them.
        ElreVan_Api_Utility.setContext(RuntimeEnvironment.getApplication());
        ElreVan_Api_FileManager.setContext(RuntimeEnvironment.getApplication());
        ElreVan_Api_ApplicationContext.setInstance(new CadApplicationContext());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ContextThemeWrapper(activity, R.style.AppTheme);
        inflater = LayoutInflater.from(activity).cloneInContext(context);
    }

    /** The layout inflated in a host of a phone screen's size, measured and laid out. */
    private View inflate(int layout) {
        FrameLayout host = new FrameLayout(context);
        host.addView(inflater.inflate(layout, host, false));
        host.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 320, 470);
        return host.getChildAt(0);
    }

    /**
     * A plain View with wrap_content has nothing to wrap: it takes all the room its parent offers,
     * and the content beside it gets none.
     */
    @Test
    public void everyLayoutInflatesAndNoPlaceholderTakesTheRoom() throws Exception {
        List<String> failures = new ArrayList<>();
        String[] files = new File("src/main/res/layout").list();
        for (String file : files) {
            String name = file.substring(0, file.length() - ".xml".length());
            if (OWN_HOST.contains(name)) continue;
            try {
                placeholders(name, inflate(R.layout.class.getField(name).getInt(null)), failures);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failures.add(name + ": " + cause);
            }
        }
        assertTrue(files.length > 0);
        assertTrue(failures.size() + " layouts fail:\n" + String.join("\n", failures), failures.isEmpty());
    }

    private static void placeholders(String layout, View view, List<String> failures) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        boolean acrossRow = view.getParent() instanceof LinearLayout && ((LinearLayout) view.getParent()).getOrientation() == LinearLayout.HORIZONTAL;
        if (view.getClass() == View.class && view.getVisibility() != View.GONE
                && (params.height == ViewGroup.LayoutParams.WRAP_CONTENT && view.getHeight() > 0
                || acrossRow && params.width == ViewGroup.LayoutParams.WRAP_CONTENT && view.getWidth() > 0)) {
            failures.add(layout + ": a plain View " + name(view) + " takes " + view.getWidth() + "x" + view.getHeight());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                placeholders(layout, ((ViewGroup) view).getChildAt(i), failures);
            }
        }
    }

    private static String name(View view) {
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "without id";
    }

    private static final Pattern LITERAL = Pattern.compile("\\b2131\\d{6}\\b");
    private static final String RECEIVER = "(?:\\w+(?:\\([^()]*\\))?\\s*\\.\\s*)*";
    private static final Pattern LOOKUP = Pattern.compile("findViewById\\(\\s*R\\.id\\.(\\w+)\\s*\\)");
    private static final Pattern CAST_BEFORE = Pattern.compile("\\(\\s*([A-Z][\\w.]*)\\s*\\)\\s*\\(?\\s*" + RECEIVER + "$");
    private static final Pattern ASSIGNED_BEFORE = Pattern.compile("(?:\\w+\\.)?(\\w+)\\s*=\\s*(?:\\([\\w.]+\\)\\s*)?\\(?\\s*" + RECEIVER + "$");
    private static final Pattern PARAMS_CAST = Pattern.compile("\\(\\s*(\\w+)\\.LayoutParams\\s*\\)\\s*\\(?\\s*(\\w+)\\s*\\.getLayoutParams\\(\\)");
    private static final Pattern PARAMS_SET = Pattern.compile("(\\w+)\\.setLayoutParams\\(\\s*(?:new\\s+(\\w+)\\.LayoutParams\\(|(\\w+)\\s*\\))");

    /**
     * For each class of the app and each view its code looks up by id in a layout it inflates
     * (R.layout names and their literal values alike): the view has the type the code casts it to
     * or declares it as, and its parent has the kind whose LayoutParams the code casts or sets.
     * Where a class inflates several layouts that hold the id, each view must fit one of the
     * class's casts and each cast one of the views.
     */
    @Test
    public void viewsHaveTheTypesAndParentsTheirCodeUses() throws Exception {
        Map<Integer, String> names = new HashMap<>();
        for (Class<?> type : new Class<?>[] {R.id.class, R.layout.class}) {
            for (Field field : type.getFields()) {
                names.put(field.getInt(null), "R." + type.getSimpleName() + "." + field.getName());
            }
        }
        Map<String, View> inflated = new HashMap<>();
        List<String> failures = new ArrayList<>();
        List<Path> sources;
        try (Stream<Path> walk = Stream.concat(Files.walk(Paths.get("src/main/java")), Files.walk(Paths.get("stubs")))) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path path : sources) {
            String code = LITERAL.matcher(new String(Files.readAllBytes(path), "UTF-8"))
                    .replaceAll(m -> names.getOrDefault(Integer.valueOf(m.group()), m.group()));
            Matcher pkg = Pattern.compile("^package\\s+([\\w.]+);", Pattern.MULTILINE).matcher(code);
            String owner = (pkg.find() ? pkg.group(1) + "." : "") + path.getFileName().toString().replace(".java", "");
            if (type(owner, code, "") == null) continue;   // a copy kept out of the build
            List<View> roots = new ArrayList<>();
            Matcher layout = Pattern.compile("R\\.layout\\.(\\w+)").matcher(code);
            Set<String> layouts = new HashSet<>();
            while (layout.find()) layouts.add(layout.group(1));
            for (String name : layouts) {
                if (OWN_HOST.contains(name)) continue;
                if (!inflated.containsKey(name)) {
                    try {
                        inflated.put(name, inflate(R.layout.class.getField(name).getInt(null)));
                    } catch (Throwable e) {
                        inflated.put(name, null);   // the other test reports it
                    }
                }
                if (inflated.get(name) != null) roots.add(inflated.get(name));
            }
            if (roots.isEmpty()) continue;
            Map<String, Set<Class<?>>> casts = new HashMap<>();
            Map<String, Set<String>> variables = new HashMap<>();
            Matcher lookup = LOOKUP.matcher(code);
            while (lookup.find()) {
                String before = code.substring(Math.max(0, lookup.start() - 300), lookup.start());
                Matcher cast = CAST_BEFORE.matcher(before);
                Matcher assigned = ASSIGNED_BEFORE.matcher(before);
                Class<?> type = null;
                if (cast.find()) {
                    type = type(cast.group(1), code, owner);
                } else if (assigned.find()) {
                    variables.computeIfAbsent(assigned.group(1), k -> new HashSet<>()).add(lookup.group(1));
                    Matcher declared = Pattern.compile("\\b([A-Z][\\w.]*)(?:<[^<>]*>)?\\s+(?:\\w+\\s*(?:=\\s*null\\s*)?,\\s*)*" + assigned.group(1) + "\\s*[;,=)]").matcher(code);
                    if (declared.find()) type = type(declared.group(1), code, owner);
                }
                if (type != null && type != View.class) casts.computeIfAbsent(lookup.group(1), k -> new HashSet<>()).add(type);
            }
            for (Map.Entry<String, Set<Class<?>>> entry : casts.entrySet()) {
                List<View> views = found(roots, entry.getKey());
                for (View view : views) {
                    if (entry.getValue().stream().noneMatch(t -> t.isInstance(view))) {
                        failures.add(owner + ": " + entry.getKey() + " is a " + view.getClass().getName() + ", the code takes it as " + entry.getValue());
                    }
                }
                for (Class<?> type : entry.getValue()) {
                    if (views.stream().anyMatch(v -> entry.getValue().stream().anyMatch(t -> t.isInstance(v)))
                            && views.stream().noneMatch(type::isInstance)) {
                        failures.add(owner + ": no " + entry.getKey() + " is a " + type.getName());
                    }
                }
            }
            Map<String, String> paramsDeclared = new HashMap<>();
            Matcher declaredParams = Pattern.compile("(\\w+)\\.LayoutParams\\s+(\\w+)\\s*=").matcher(code);
            while (declaredParams.find()) paramsDeclared.put(declaredParams.group(2), declaredParams.group(1));
            List<String[]> uses = new ArrayList<>();
            Matcher paramsCast = PARAMS_CAST.matcher(code);
            while (paramsCast.find()) uses.add(new String[] {paramsCast.group(2), paramsCast.group(1)});
            Matcher paramsSet = PARAMS_SET.matcher(code);
            while (paramsSet.find()) {
                uses.add(new String[] {paramsSet.group(1), paramsSet.group(2) != null ? paramsSet.group(2) : paramsDeclared.get(paramsSet.group(3))});
            }
            for (String[] use : uses) {
                Class<?> parentType = use[1] == null ? null : type(use[1], code, owner);
                if (parentType == null || parentType == ViewGroup.class) continue;
                for (String id : variables.getOrDefault(use[0], Set.of())) {
                    for (View view : found(roots, id)) {
                        if (!roots.contains(view) && !parentType.isInstance(view.getParent())) {
                            failures.add(owner + ": " + id + " sits in a " + view.getParent().getClass().getName() + ", the code gives it " + use[1] + ".LayoutParams");
                        }
                    }
                }
            }
        }
        assertTrue(failures.size() + " mismatches:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** These tool bars show their own keyboard in landscape only: in portrait a keyboard slides in over the screen. */
    @Test
    public void keyboardsShownInLandscapeOnlyStartHidden() {
        for (int layout : new int[] {R.layout.alignoptionstoolslayout, R.layout.arraytoolslayout, R.layout.mirroroptionstoolslayout,
                R.layout.moveandcopytoolslayout, R.layout.rotateoptionstoolslayout, R.layout.scaleoptionstoolslayout}) {
            assertTrue(context.getResources().getResourceEntryName(layout), inflate(layout).findViewById(R.id.zwKeyboardView).getVisibility() == View.GONE);
        }
    }

    /**
     * The views that come and go with a group sit inside it: the array bar's circular and
     * rectangular fields with their steppers, the sign-in buttons in the group of their region and
     * both in the sign-in group shown where a WeChat or QQ app is at hand.
     */
    @Test
    public void viewsSitInTheGroupsTheirCodeShowsAndHides() {
        int[][] groups = {
                {R.layout.arraytoolslayout, R.id.arrayCircleLayout, R.id.rotateButton, R.id.projectNumMinus, R.id.projectNumPlus, R.id.centerCircleYTextEdit},
                {R.layout.arraytoolslayout, R.id.arrayRectangleLayout, R.id.rotateAngelPlus, R.id.rowNumMinus, R.id.lineNumPlus, R.id.lineShiftTextEdit},
                {R.layout.fragment_login_method, R.id.layout_login_qq, R.id.layout_login_wechat, R.id.layout_login_weibo},
                {R.layout.fragment_login_method, R.id.layout_login_alipay, R.id.layout_login_google, R.id.layout_login_facebook},
                {R.layout.fragment_login_method, R.id.layout_login_phone, R.id.layout_login_qq, R.id.layout_login_alipay},
                {R.layout.fragment_login_method_landscape, R.id.layout_login_phone, R.id.layout_login_wechat, R.id.layout_login_facebook},
        };
        for (int[] group : groups) {
            View holder = inflate(group[0]).findViewById(group[1]);
            for (int i = 2; i < group.length; i++) {
                assertTrue(context.getResources().getResourceEntryName(group[i]), holder.findViewById(group[i]) != null);
            }
        }
    }

    /**
     * The viewer's controls that its code taps or fills have a size to see and tap: the align
     * options, the dimension text reset, the relative point toggle, the linetype add and file
     * buttons, the background colour swatches and the autosave interval slider.
     */
    @Test
    public void viewerControlsHaveASize() {
        int[][] controls = {
                {R.layout.alignoptionstoolslayout, R.id.alignLeft, R.id.alignHorCenter, R.id.alignRight, R.id.alignTop, R.id.alignVerCenter, R.id.alignBottom, R.id.alignHor, R.id.alignVer},
                {R.layout.dimstyletoolslayout, R.id.dimstyleReset},
                {R.layout.dwg_promtview, R.id.RelativePosBtn},
                {R.layout.linetypesettinglayout, R.id.addLineType},
                {R.layout.linetypeaddlayout, R.id.switchLineTypeFile},
                {R.layout.viewmodetoolslayout, R.id.layoutcolor_btn1, R.id.layoutcolor_btn5},
                {R.layout.draftsettingview, R.id.AutosaveIntevalRangeBar},
                {R.layout.uniteditortwobarlayout, R.id.UniteditorErrorView, R.id.UniteditorErrorView2},
        };
        for (int[] layout : controls) {
            View root = inflate(layout[0]);
            for (int i = 1; i < layout.length; i++) {
                View control = root.findViewById(layout[i]);
                assertTrue(context.getResources().getResourceEntryName(layout[i]), control.getWidth() >= 8 && control.getHeight() >= 8);
            }
        }
    }

    /** The first view of each layout with this id, as findViewById finds it. */
    private static List<View> found(List<View> roots, String id) throws Exception {
        int value = R.id.class.getField(id).getInt(null);
        List<View> views = new ArrayList<>();
        for (View root : roots) {
            View view = root.findViewById(value);
            if (view != null) views.add(view);
        }
        return views;
    }

    /** The class a source names, through its imports, its package, or android's widget and view packages. */
    private static Class<?> type(String name, String code, String owner) {
        List<String> candidates = new ArrayList<>();
        String simple = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        Matcher imported = Pattern.compile("import\\s+([\\w.]+)\\." + simple + ";").matcher(code);
        String rest = name.substring(simple.length()).replace('.', '$');
        if (imported.find()) candidates.add(imported.group(1) + "." + simple + rest);
        candidates.add(name);
        if (owner.contains(".")) candidates.add(owner.substring(0, owner.lastIndexOf('.') + 1) + simple + rest);
        for (String pkg : new String[] {"android.widget.", "android.view.", "android.webkit."}) candidates.add(pkg + simple + rest);
        for (String candidate : candidates) {
            try {
                return Class.forName(candidate, false, LayoutInflationTest.class.getClassLoader());
            } catch (Throwable e) {
                // not this one
            }
        }
        return null;
    }

    /**
     * The animators a fragment transaction of the app gives the fragment that comes in (the first)
     * and the one that comes back on Back (the third): each leaves its view in sight.
     */
    @Test
    public void fragmentsComeInAndBackInSight() throws Exception {
        List<String> failures = new ArrayList<>();
        Pattern call = Pattern.compile("setCustomAnimations\\(\\s*([\\w.]+)\\s*,\\s*[\\w.]+\\s*,\\s*([\\w.]+)");
        try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
            for (Path path : (Iterable<Path>) walk.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher animations = call.matcher(new String(Files.readAllBytes(path), "UTF-8"));
                while (animations.find()) {
                    for (String name : new String[] {animations.group(1), animations.group(2)}) {
                        String[] parts = name.split("\\.");
                        int id = name.matches("\\d+") ? Integer.parseInt(name) : Class.forName(R.class.getName() + "$" + parts[1]).getField(parts[2]).getInt(null);
                        View view = new View(context);
                        Animator animator = AnimatorInflater.loadAnimator(context, id);
                        animator.setTarget(view);
                        animator.start();
                        animator.end();
                        if (view.getAlpha() != 1f) failures.add(path.getFileName() + ": " + name + " ends at alpha " + view.getAlpha());
                    }
                }
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
