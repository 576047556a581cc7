package obsanor.vcamp.vkinny.Utils.widget.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 이미지 전체를 비트맵으로 디코딩하는 인터페이스.
 */
public interface ImageDecoder {

    /**
     * 주어진 URI의 이미지를 디코딩합니다.
     * @param context a context for creating resources.
     * @param uri the URI to load.
     * @return the decoded bitmap.
     * @throws Exception if an error occurs. If decoding fails, throw an exception rather than returning null.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
