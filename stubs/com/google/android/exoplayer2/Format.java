// Stand-in for the media-player library ExoPlayer 2 (com.google.android.exoplayer2), which is not served by the registries
// this build reaches. Called members and constants only.
package com.google.android.exoplayer2;

import java.util.Collections;
import java.util.List;

public final class Format {
    public final String sampleMimeType;
    public final int channelCount;
    public final int sampleRate;
    public final int pcmEncoding;
    public final Object drmInitData;
    public final List<byte[]> initializationData;

    private Format(Builder b) {
        sampleMimeType = b.sampleMimeType;
        channelCount = b.channelCount;
        sampleRate = b.sampleRate;
        pcmEncoding = b.pcmEncoding;
        drmInitData = b.drmInitData;
        // When setInitializationData is given null, the field stays null in this stub, unlike
        // ExoPlayer's Format, which substitutes an empty list.
        initializationData = b.initializationData;
    }

    public static final class Builder {
        private String sampleMimeType;
        private int channelCount = -1;
        private int sampleRate = -1;
        private int pcmEncoding = -1;
        private Object drmInitData;
        private List<byte[]> initializationData = Collections.emptyList();

        public Builder setSampleMimeType(String sampleMimeType) {
            this.sampleMimeType = sampleMimeType;
            return this;
        }

        public Builder setChannelCount(int channelCount) {
            this.channelCount = channelCount;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setPcmEncoding(int pcmEncoding) {
            this.pcmEncoding = pcmEncoding;
            return this;
        }

        public Builder setDrmInitData(Object drmInitData) {
            this.drmInitData = drmInitData;
            return this;
        }

        public Builder setInitializationData(List<byte[]> initializationData) {
            this.initializationData = initializationData;
            return this;
        }

        public Format build() {
            return new Format(this);
        }
    }
}
