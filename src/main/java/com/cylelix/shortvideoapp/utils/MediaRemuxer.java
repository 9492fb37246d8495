/*
 * Copies a time range of a media file's audio and/or video tracks into a new MP4 without
 * re-encoding. The wanted tracks are selected on the extractor and added to the muxer, and a map
 * records each source index against its output index. Rotation metadata is carried over, and the
 * extractor seeks to the start time. Samples are then copied one by one until the input runs out
 * or the end time is passed.
 */
package com.cylelix.shortvideoapp.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class MediaRemuxer {
    /**
     * begin and end are in milliseconds; a value of zero or less means the start or the end of the
     * file.
     */
    public void remux(String inFile, String outFile, int begin, int end, boolean audio, boolean video) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        android.media.MediaMuxer muxer = null;
        MediaMetadataRetriever retriever = null;
        try {
        extractor.setDataSource(inFile);
        int trackCount = extractor.getTrackCount();

        muxer = new android.media.MediaMuxer(outFile, android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // Set up the tracks.
         HashMap<Integer, Integer> indexMap = new HashMap<>(trackCount);
        // Ends as the largest KEY_MAX_INPUT_SIZE among the selected tracks, or 1 MiB if none
        // declares one.
        int bufferSize = -1;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            boolean selectCurrentTrack = false;
            if (mime.startsWith("audio/") && audio) {
                selectCurrentTrack = true;
            } else if (mime.startsWith("video/") && video) {
                selectCurrentTrack = true;
            }
            if (selectCurrentTrack) {
                extractor.selectTrack(i);
                int dstIndex = muxer.addTrack(format);
                indexMap.put(i, dstIndex);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    bufferSize = newSize > bufferSize ? newSize : bufferSize;
                }
            }
        }
        if (bufferSize < 0) {
            bufferSize = 1024 * 1024;
        }

        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(inFile);
        String degreesString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (degreesString != null) {
            int degrees = Integer.parseInt(degreesString);
            // The orientation hint has to be set before muxer.start, which is why it comes here.
            if (degrees >= 0) {
                muxer.setOrientationHint(degrees);
            }
        }


       if(begin>0){
           // Converts to microseconds, so begin 2500 seeks near 2,500,000 µs. It lands on a sync
           // sample, which need not be exactly at begin.
           extractor.seekTo(begin*1000L,MediaExtractor.SEEK_TO_CLOSEST_SYNC);
       }



        // One heap buffer reused for every sample, so it must hold the largest one; hence the size
        // chosen above.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        muxer.start();
        while (true) {
            bufferInfo.offset = 0;
            bufferInfo.size = extractor.readSampleData(byteBuffer, 0);
            // A negative size means no samples remain.
            if (bufferInfo.size < 0) {
                bufferInfo.size = 0;
                break;
            } else {
                bufferInfo.presentationTimeUs = extractor.getSampleTime();
                // The first sample past end, from any track, stops the copy for all tracks at
                // once.
                if (end>0 && bufferInfo.presentationTimeUs > (end * 1000L)) {
                    break;
                }
                bufferInfo.flags = extractor.getSampleFlags();
                int trackIndex = extractor.getSampleTrackIndex();
                muxer.writeSampleData(indexMap.get(trackIndex), byteBuffer, bufferInfo);
                extractor.advance();
            }
        }

        // stop finishes writing the MP4, so the output is incomplete without it.
        muxer.stop();
        } finally {
            if (retriever != null) {
                retriever.release();
            }
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
