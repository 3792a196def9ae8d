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

    private String recordFileName;
    private String recordDirName;
    private String recordDirPath;
    private int audioEncoder;
    private int outputFormat;
    private boolean showSeed;
    private MediaRecorder recorder;

    private MyCallRecord(Builder builder) {
        recordFileName = builder.recordFileName;
        recordDirName = builder.recordDirName;
        recordDirPath = builder.recordDirPath;
        audioEncoder = builder.audioEncoder;
        outputFormat = builder.outputFormat;
        showSeed = builder.showSeed;
    }

    public void startCallReceiver(String seed, String extra) {
        File dir = new File(recordDirPath, recordDirName);
        dir.mkdirs();
        String name = recordFileName;
        if (showSeed) {
            name = name + "_" + seed;
        }
        name = name + "_" + System.currentTimeMillis() + extra + ".amr";

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
        recorder.setOutputFormat(outputFormat);
        recorder.setAudioEncoder(audioEncoder);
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
