package obsanor.vcamp.vkinny.Utils.widget.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * 이미지의 영역을 subsampled 비트맵으로 디코딩하는 인터페이스.
 */
public interface ImageRegionDecoder {

    /**
     * 디코더를 초기화합니다.
     * @param context 컨텍스트
     * @param uri 로드 할 URI
     * @return dimensions 디코드 된 비트맵의 치수 X 및 Y
     * @throws Exception 오류가 발생하면. 디코딩 실패시 null 대신 예외를 던진다.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * 이미지의 지정된 영역을 디코딩합니다.
     * @param sRect 디코딩 할 이미지 영역.
     * @param sampleSize 비트 맵을 subsample 하는 크기.
     * @return 샘플링 된 이미지 영역.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * 디코더의 상태를 확인합니다
     * @return <code>true</code>, 디코더가 사용할 준비가 된 경우, 그렇지 않으면 <code>false</code>.
     */
    boolean isReady();

    /**
     * 디코더가 사용하는 자원을 해제합니다.
     */
    void recycle();

}
