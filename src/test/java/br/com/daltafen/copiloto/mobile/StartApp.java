package br.com.daltafen.copiloto.mobile;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import br.com.daltafen.copiloto.mobile.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app as Android does (its Application, then the launcher activity) and
 * prints what the main screen shows; a picture of it goes to target/main-screen.png. Kept out of
 * the test run by its name; README's start command runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();

        ActionBar actionBar = activity.getActionBar();
        System.out.println("== " + activity.getTitle());
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            System.out.println("Tab " + (i + 1) + ": " + actionBar.getTabAt(i).getText());
        }
        System.out.println("Status panel: " + ((TextView) activity.findViewById(R.id.txtGpsStatus)).getText());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + picture.getAbsolutePath());
    }
}
