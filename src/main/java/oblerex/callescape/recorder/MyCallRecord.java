package oblerex.callescape.recorder;

import android.content.Context;

/** SKELETON (issue 11): records a call. */
public class MyCallRecord {
    public void startCallReceiver(String seed, String extra) {
    }

    public void stopCallReceiver() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setRecordFileName(String name) {
            return this;
        }

        public Builder setRecordDirName(String name) {
            return this;
        }

        public Builder setRecordDirPath(String path) {
            return this;
        }

        public Builder setAudioEncoder(int encoder) {
            return this;
        }

        public Builder setOutputFormat(int format) {
            return this;
        }

        public Builder setShowSeed(boolean show) {
            return this;
        }

        public MyCallRecord build() {
            return new MyCallRecord();
        }
    }
}
