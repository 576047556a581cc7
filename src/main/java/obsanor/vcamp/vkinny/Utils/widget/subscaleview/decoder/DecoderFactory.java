package obsanor.vcamp.vkinny.Utils.widget.subscaleview.decoder;

/**
 * {@link ImageRegionDecoder} 또는 {@link ImageDecoder} 인스턴스를 생성하는 팩토리 인터페이스.
 */
public interface DecoderFactory<T> {

    /**
     * 새 {@link ImageRegionDecoder} 또는 {@link ImageDecoder} 인스턴스를 반환.
     * @return a new instance of the decoder.
     * @throws IllegalAccessException if the instance cannot be accessed.
     * @throws InstantiationException if the instance cannot be created.
     */
    T make() throws IllegalAccessException, InstantiationException;

}
