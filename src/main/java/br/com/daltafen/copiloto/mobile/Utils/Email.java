package br.com.daltafen.copiloto.mobile.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import br.com.daltafen.copiloto.mobile.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands exported files and images to the apps that send them, through the system chooser.
 */
public class Email {

    private static final String FILE_PROVIDER = "br.com.daltafen.copiloto.mobile.fileprovider";

    /**
     * The exported file goes as an attachment, its name as the subject.
     */
    public static void sendEmail(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, FILE_PROVIDER, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)));
    }

    /**
     * Both images go in one send intent: the map snapshot first, then the details screenshot.
     */
    public static void shareImage(Context context, Uri mapImage, Uri detailsImage) {
        ArrayList<Uri> images = new ArrayList<>();
        images.add(mapImage);
        images.add(detailsImage);

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/png");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)));
    }
}
