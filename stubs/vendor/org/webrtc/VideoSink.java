package org.webrtc;

/**
 * STAND-IN for WebRTC's VideoSink (the WebRTC Android SDK of the live session is not served):
 * whatever takes the frames of a video track. Only the members the app calls.
 */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
