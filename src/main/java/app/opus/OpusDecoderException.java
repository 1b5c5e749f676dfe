package app.opus;

import com.google.android.exoplayer2.decoder.DecoderException;

/** Thrown when a libopus decoder error occurs. */
@SuppressWarnings("deprecation")
public final class OpusDecoderException extends DecoderException {

    /* package */ OpusDecoderException(String message) {
        // With package-private constructors, only code in app.opus creates this exception.
        super(message);
    }

    /* package */ OpusDecoderException(String message, Throwable cause) {
        super(message, cause);
    }

}
