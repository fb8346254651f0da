/*
 * Walks the example activity through each of its dialogs and pop-ups under Robolectric, printing
 * every screen's visible texts and saving a picture of each. run() taps each opener through
 * open(), which either just prints the new window or hands it to pick(); pick() finds the view
 * showing the item text, climbs to a clickable ancestor, taps it and echoes the activity's result
 * text. print() gathers texts with collect() and draws the view into a PNG only once it has a
 * size. Each tap is followed by idle(), so the work it posted on the main thread has run before
 * top() reads the newest window.
 */
package com.fennovel.jmuxkit;

import static com.fennovel.jmuxkit.JMExampleTestBase.find;
import static com.fennovel.jmuxkit.JMExampleTestBase.idle;
import static com.fennovel.jmuxkit.JMExampleTestBase.top;
import static com.fennovel.jmuxkit.JMExampleTestBase.turn;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The widget library's start (README, "Widget library example"): Robolectric opens JMExampleActivity, then
 * each dialog and pop-up in turn, picks an item in each, and prints every screen's visible texts. Pictures go
 * to target/jm-example/. Run with: mvn -q -o test -Dtest=JMExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JMExampleRun {
    private final File out = new File("target/jm-example");
    private JMExampleActivity a;

    @Test
    public void run() throws IOException {
        // The folder must exist before print() opens a FileOutputStream in it, or writing the
        // first picture fails.
        out.mkdirs();
        a = Robolectric.buildActivity(JMExampleActivity.class).setup().get();
        // The pull-down menu's parent is kept as the screen root, so the same view tree can be
        // printed again at the end with the picked values in it.
        View screen = ((ViewGroup) a.findViewById(R.id.example_pull_down).getParent());
        print("JMExampleActivity", screen);

        open(R.id.lay, "JMPullDownMenu", "Kid watch");
        // The prompt has no item to pick, so it is only printed and then closed by hand.
        open(R.id.example_prompt, "JMPromptDialog", null);
        a.promptDialog.dismiss();
        idle();
        open(R.id.example_list, "JMListDialog", "Choose from album");
        // The choose dialog is opened by hand rather than through open(), because both wheels must
        // be turned before pick() prints and confirms it.
        a.findViewById(R.id.example_choose).performClick();
        idle();
        turn(top().findViewById(R.id.wheel_view_01), 1);
        turn(top().findViewById(R.id.wheel_view_02), 1);
        pick("JMBaseChooseDialog", "OK");
        open(R.id.example_popup, "JMListPopupWindow", "Yesterday");
        open(R.id.example_add_menu, "JMAddMenu", "Scan QR code");
        a.addMenu.dismiss();
        idle();
        print("JMExampleActivity (after picking)", screen);
    }

    /** Taps the view that opens a dialog or pop-up, prints that window and taps the item with the text. */
    private void open(int id, String screen, String item) throws IOException {
        a.findViewById(id).performClick();
        idle();
        if (item == null) print(screen, top());
        else pick(screen, item);
    }

    private void pick(String screen, String item) throws IOException {
        View window = top();
        print(screen, window);
        View v = find(window, item);
        if (v == null) throw new AssertionError("no \"" + item + "\" in " + screen);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
        System.out.println("   picked \"" + item + "\" -> " + a.result.getText());
    }

    private void print(String screen, View root) throws IOException {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + screen + "\n" + texts);
        // A view that was never laid out reports 0 here, and Bitmap.createBitmap rejects a zero
        // width or height, so such a screen gets texts but no picture.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Each run of non-letters becomes one underscore and a trailing one is dropped, e.g.
            // "JMExampleActivity (after picking)" gives "JMExampleActivity_after_picking.png".
            String name = screen.replaceAll("[^A-Za-z]+", "_").replaceAll("_$", "") + ".png";
            try (FileOutputStream f = new FileOutputStream(new File(out, name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
        }
    }

    private static void collect(View v, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence s = tv.getText();
            // An empty EditText is listed by its hint in brackets, so empty input fields still
            // show up in the printout.
            if (TextUtils.isEmpty(s) && v instanceof EditText && tv.getHint() != null) s = "[" + tv.getHint() + "]";
            if (!TextUtils.isEmpty(s)) texts.append("  ").append(v.getClass().getSimpleName()).append(": ").append(s).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
