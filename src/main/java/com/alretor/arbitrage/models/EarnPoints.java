/*
 * Holds a video's URL, name and duration as strings, set through either constructor or the
 * setters.
 */
package com.alretor.arbitrage.models;

public class EarnPoints {
    public EarnPoints() {

    }

    public EarnPoints(String videoUrl, String videoName, String videoDuration) {
        this.videoUrl = videoUrl;
        this.videoName = videoName;
        this.videoDuration = videoDuration;
    }

    String videoUrl, videoName, videoDuration;

    /**
     * Turns milliseconds into clock text: 3 725 000 ms is 3725 s, which gives 1 h, 2 min and 5 s,
     * shown as "01:02:05"; with no hours, 65 000 ms gives "01:05". Hours wrap at 24, so 25 hours
     * shows as "01:00:00".
     */
    private static String convertMillieToHMmSs(long millie) {
        long seconds = (millie / 1000);
        long second = seconds % 60;
        long minute = (seconds / 60) % 60;
        long hour = (seconds / (60 * 60)) % 24;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }


    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
