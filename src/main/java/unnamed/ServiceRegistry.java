/*
 * Declares request operations that each return a boolean: lineup requests by guide type, folder
 * and depth, one also taking an if-modified-since value; detail requests by id string or int array
 * over a time range with include flags; and icon requests by ids, each with a callback and user
 * data.
 */
package unnamed;

public interface ServiceRegistry
{
    boolean sendLineupRequestWithDefaults(String guideType, int folderId, int depth, RequestListener listener, Object userData);
    boolean sendLineupRequest(String guideType, int folderId, int depth, int ifModifiedSince, RequestListener listener, Object userData);
    boolean sendLineupDetailRequest(String guideType, String idList, int timeStart, int timeEnd, boolean includeNames, boolean includeDescriptions, boolean includeContentUrls, boolean includeProgramData, boolean includeOnDemandFlags, boolean includeAudioOnlyFlags, ConfigCallback callback, Object userData);
    boolean sendLineupDetailRequestWithTimeout(String guideType, int[] ids, int timeStart, int timeEnd, boolean includeNames, boolean includeDescriptions, boolean includeContentUrls, boolean includeProgramData, long timeout, ConfigCallback callback, Object userData);
    boolean sendIconRequest(int[] ids, long timeout, LoadListener listener, Object userData);
}
