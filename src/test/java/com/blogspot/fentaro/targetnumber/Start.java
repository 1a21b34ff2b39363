package com.blogspot.fentaro.targetnumber;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app under Robolectric, its host here. Serves the config from this machine,
 * launches the manifest's launcher activity, lets the first round draw, prints the target and the
 * number cells and writes the window to target/screen.png. Run with `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MockWebServer server = ConfigServer.start(context);
        MainActivity activity = AppHost.launch().get();
        AppHost.advance(5000);   // the config and the ads arrive after 1.2 s
        TextView target = activity.findViewById(R.id.target);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < activity.saveGame.n.length; i++) {
            cells.append(' ').append(AppHost.cell(activity, i).getText());
        }
        System.out.println("Target: " + target.getText() + "   Numbers:" + cells);

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png " + bitmap.getWidth() + "x" + bitmap.getHeight());
        server.shutdown();
    }
}
