package unnamed;

final class RecordingInfo {

    String title;
    GuideFolder folder;
    GuideManager manager;
    Channel channel;
}
