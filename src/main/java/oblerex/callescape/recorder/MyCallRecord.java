/*
 * Settings go into a Builder, and build hands that same Builder object to the recorder, so later
 * setter calls on it change where and how the next recordings are made. startCallReceiver opens
 * one MediaRecorder on the call's voice stream. stopCallReceiver stops and releases it, and it
 * must follow a successful start.
 */
package oblerex.callescape.recorder;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the voice of a call into <dirPath>/<dirName>/<fileName>_<seed>_<time>.amr, the seed only
 * when setShowSeed(true) was given.
 */
public class MyCallRecord {

    private final Builder settings;
    private MediaRecorder recorder;

    private MyCallRecord(Builder settings) {
        this.settings = settings;
    }

    public void startCallReceiver(String seed, String extra) {
        File dir = new File(settings.recordDirPath, settings.recordDirName);
        // The result of mkdirs is not checked: it is false both when the folder already exists and
        // when it could not be made.
        dir.mkdirs();
        String name = settings.recordFileName;
        if (settings.showSeed) {
            name = name + "_" + seed;
        }
        // extra goes straight after the time with no separator, so with file name "call", seed
        // "42", showSeed true and extra "_in" the name is "call_42_<millis>_in.amr".
        name = name + "_" + System.currentTimeMillis() + extra + ".amr";

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder and output
        // file, all before prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
        recorder.setOutputFormat(settings.outputFormat);
        recorder.setAudioEncoder(settings.audioEncoder);
        recorder.setOutputFile(new File(dir, name).getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    public void stopCallReceiver() {
        // Null when no recording was started, when prepare failed, or when stop already ran, so a
        // repeated stop is a no-op.
        if (recorder == null) {
            return;
        }
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    public static class Builder {
        private String recordFileName;
        private String recordDirName;
        private String recordDirPath;
        private int audioEncoder;
        private int outputFormat;
        private boolean showSeed;

        public Builder(Context context) {
        }

        public Builder setRecordFileName(String name) {
            recordFileName = name;
            return this;
        }

        public Builder setRecordDirName(String name) {
            recordDirName = name;
            return this;
        }

        public Builder setRecordDirPath(String path) {
            recordDirPath = path;
            return this;
        }

        public Builder setAudioEncoder(int encoder) {
            audioEncoder = encoder;
            return this;
        }

        public Builder setOutputFormat(int format) {
            outputFormat = format;
            return this;
        }

        public Builder setShowSeed(boolean show) {
            showSeed = show;
            return this;
        }

        public MyCallRecord build() {
            return new MyCallRecord(this);
        }
    }
}
