/*
 * Package-private holder that groups a destination string with folder, guide and channel
 * references.
 */
package unnamed;

final class RecordingInfo {

    String destination;
    GuideFolder folder;
    GuideManager guide;
    Channel channel;
}
