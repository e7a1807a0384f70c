/*
 * Serializes a MobitalkResponse object tree as XML onto an OutputStream, using the tag and
 * attribute primitives inherited from XmlWriter. writeMobitalkResponse is the entry point. It
 * creates one writer over the stream and writes the session data and property list. It then walks
 * each non-null Response and emits one child element for each non-null sub-response field, in a
 * fixed order, handing repeated shapes to the helper methods further down. Elements that carry
 * attributes follow one call order: openElement, then attributes through the two-argument
 * startElement overloads, then either endElement for an empty element, or endStartTag, the
 * children, and closeElement with the same name. Several helpers keep Class objects in static
 * fields shared by every writer and pass them to the value's own writeXml or writePackage.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Adds no per-instance state of its own; stream handling and the indentLevel depth used by
 * writeStructuredReferences are inherited from XmlWriter.
 */
public final class XmlResponseWriter extends XmlWriter {
    /**
     * Class caches, filled on first use by writeIs, writeChannelBase, writeElements, writePackage
     * and the interaction and media-element loops. Nothing here resets them, so once set they are
     * shared by every writer in the process.
     */
    private static Class channelInfoClass;
    private static Class lineupFolderClass;
    static Class productInfoClass;
    private static Class iconEntryClass;
    private static Class packageElementClass;
    private static Class interactionClass;
    private static Class mediaInfoClass;

    /**
     * Passes the stream straight to XmlWriter. writeMobitalkResponse builds its own instance, so
     * callers need one only to use the public helpers such as writeSongInfo or
     * writeLineupDetailRequest directly.
     */
    public XmlResponseWriter(OutputStream stream) {
        super(stream);
    }

    /**
     * Writes one complete mobitalkResponse document and flushes it. message must be non-null. Its
     * properties and responses arrays may be null, and null slots inside them are skipped with no
     * placeholder, so a three-slot responses array with a null middle slot yields two response
     * elements. Any IOException from a write propagates at once, leaving a partial document on the
     * stream with no closing tags and no flush.
     */
    public static void writeMobitalkResponse(MobitalkResponse message, OutputStream stream) throws IOException {
        Response[] responses;
        int count;
        int index;
        // A fresh writer for each call means nesting state from one message never carries into the
        // next; the static Class caches are the only state shared between calls.
        XmlResponseWriter writer = new XmlResponseWriter(stream);
        // The one-argument startElement writes a complete start tag because the root has no
        // attributes. The two-argument overloads write attributes instead, so the two must not be
        // confused.
        writer.startElement("mobitalkResponse");
        // sessionData is written as a child element before any property. The children of the root
        // therefore come in the order sessionData, properties, responses, exception.
        writer.writeValue(message.sessionData, "sessionData");
        // A null properties array writes nothing. Each non-null entry becomes a self-closed
        // property element whose key and value go out as the name and value attributes.
        if (message.properties != null) {
            int propertyIndex = 0;
            while (propertyIndex < message.properties.length) {
                if (message.properties[propertyIndex] != null) {
                    writer.openElement("property");
                    writer.startElement(message.properties[propertyIndex].key, "name");
                    writer.startElement(message.properties[propertyIndex].value, "value");
                    // endElement ends the property tag with no children, matching the openElement
                    // above. Closing it with closeElement would first need an endStartTag.
                    writer.endElement();
                }
                propertyIndex = propertyIndex + 1;
            }
        }
        // With no responses array the message carries only its error. The exception element is
        // written, the root is closed and the stream flushed, and the response loop is skipped.
        // Properties written above still appear before the exception.
        if (message.responses == null) {
            writer.writeError(message.error, "exception");
            writer.closeElement("mobitalkResponse");
            // Flush is the last step on both paths, so the caller holds a complete document once
            // this method returns normally.
            writer.flush();
            return;
        } else {
            // The array and its length are read into locals once, and the loop runs over that
            // array.
            responses = message.responses;
            count = responses.length;
            index = 0;
            while (index < count) {
                Response response = responses[index];
                // Each non-null Response becomes one response element. Its children follow the
                // fixed order of the checks below. A Response with several fields set emits all of
                // them as siblings, not only the first.
                if (response != null) {
                    writer.startElement("response");
                    StartSessionResponse startSession = response.startSession;
                    // Self-closed element whose only attribute is the session id.
                    if (startSession != null) {
                        writer.openElement("startSessionResponse");
                        writer.startElement(startSession.sessionId, "sessionId");
                        writer.endElement();
                    }
                    NewAccountResponse newAccount = response.newAccount;
                    // All six account fields are written as attributes of a single self-closed
                    // element; trial goes out under the name isTrial.
                    if (newAccount != null) {
                        writer.openElement("newAccountResponse");
                        writer.startElement(newAccount.userId, "userId");
                        writer.startElement(newAccount.vendorUserId, "vendorUserId");
                        writer.startElement(newAccount.customerId, "customerId");
                        writer.startElement(newAccount.vid, "vid");
                        writer.startElement(newAccount.initialPackageKey, "initialPackageKey");
                        writer.startElement(newAccount.trial, "isTrial");
                        writer.endElement();
                    }
                    MediaBatch schedule = response.interactionSchedule;
                    // The schedule is a two-level list. Each non-null item becomes an
                    // interactionSchedule element with a checkBackIn attribute. Each non-null
                    // entry inside it is written by Interaction.writeXml as an interaction child.
                    // A null items or entries array writes only the enclosing tags.
                    if (schedule != null) {
                        writer.openElement("interactionScheduleResponse");
                        // Attributes have to precede endStartTag, which ends the start tag so that
                        // children can follow. serverTimeMillis is therefore written before the
                        // schedule loop, not after it.
                        writer.startElement(schedule.timestampMillis, "serverTimeMillis");
                        writer.endStartTag();
                        if (schedule.items != null) {
                            int scheduleIndex = 0;
                            while (scheduleIndex < schedule.items.length) {
                                ItemListHolder scheduleItem = schedule.items[scheduleIndex];
                                if (scheduleItem != null) {
                                    writer.openElement("interactionSchedule");
                                    writer.startElement(scheduleItem.checkBackIn, "checkBackIn");
                                    writer.endStartTag();
                                    if (scheduleItem.entries != null) {
                                        int interactionIndex = 0;
                                        while (interactionIndex < scheduleItem.entries.length) {
                                            Interaction interaction = scheduleItem.entries[interactionIndex];
                                            if (interaction != null) {
                                                // Lazy fill of the shared cache; the same Class
                                                // object is passed on this call and on every later
                                                // one.
                                                if (interactionClass == null) {
                                                    interactionClass = Interaction.class;
                                                }
                                                interaction.writeXml(writer, "interaction", interactionClass);
                                            }
                                            interactionIndex = interactionIndex + 1;
                                        }
                                    }
                                    // closeElement is used here rather than endElement, because
                                    // endStartTag has already ended this start tag.
                                    writer.closeElement("interactionSchedule");
                                }
                                scheduleIndex = scheduleIndex + 1;
                            }
                        }
                        writer.closeElement("interactionScheduleResponse");
                    }
                    EntryHolder interactionResponse = response.interactionResponse;
                    if (interactionResponse != null) {
                        // No attributes here, so the one-argument startElement opens the tag.
                        // writeElements then adds one offer element per non-null IconEntry, and
                        // does nothing when entries is null.
                        writer.startElement("interactionResponse");
                        writer.writeElements(interactionResponse.entries, "offer");
                        writer.closeElement("interactionResponse");
                    }
                    SegmentArrayHolder graphicsStream = response.graphicsStream;
                    // Each non-null segment carries channelId, sequenceNumber and duration as
                    // attributes. It can also have two optional children, albumArtDescription and
                    // stationArtDescription, each written only when present. Inside them,
                    // writeSongInfo, writeDescription and writeSize skip their own null arguments.
                    if (graphicsStream != null) {
                        writer.startElement("graphicsStreamResponse");
                        if (graphicsStream.segments != null) {
                            int segmentIndex = 0;
                            while (segmentIndex < graphicsStream.segments.length) {
                                Segment segment = graphicsStream.segments[segmentIndex];
                                if (segment != null) {
                                    writer.openElement("segment");
                                    writer.startElement(segment.channelId, "channelId");
                                    writer.startElement(segment.sequenceNumber, "sequenceNumber");
                                    writer.startElement(segment.duration, "duration");
                                    writer.endStartTag();
                                    AlbumArtDescription albumArtDescription = segment.albumArt;
                                    if (albumArtDescription != null) {
                                        writer.startElement("albumArtDescription");
                                        // A missing songInfo or albumArt leaves an empty
                                        // albumArtDescription wrapper, because the wrapper tags
                                        // are written regardless.
                                        writer.writeSongInfo(albumArtDescription.songInfo, "songInfo");
                                        writer.writeSize(albumArtDescription.albumArt, "albumArt");
                                        writer.closeElement("albumArtDescription");
                                    }
                                    Holder stationArtDescription = segment.stationArt;
                                    if (stationArtDescription != null) {
                                        writer.startElement("stationArtDescription");
                                        writer.writeDescription(stationArtDescription.stationInfo, "stationInfo");
                                        writer.writeSize(stationArtDescription.stationArt, "stationArt");
                                        writer.closeElement("stationArtDescription");
                                    }
                                    writer.closeElement("segment");
                                }
                                segmentIndex = segmentIndex + 1;
                            }
                        }
                        writer.closeElement("graphicsStreamResponse");
                    }
                    IconResponse iconResponse = response.iconResponse;
                    if (iconResponse != null) {
                        writer.startElement("iconResponse");
                        if (iconResponse.icons != null) {
                            int iconIndex = 0;
                            while (iconIndex < iconResponse.icons.length) {
                                Icon icon = iconResponse.icons[iconIndex];
                                if (icon != null) {
                                    writer.openElement("icon");
                                    writer.startElement(icon.id, "iconId");
                                    writer.startElement(icon.version, "version");
                                    writer.endStartTag();
                                    // The icon body is the raw data written by writeBytes after
                                    // endStartTag. How the bytes are represented in the XML text
                                    // is decided by XmlWriter.
                                    writer.writeBytes(icon.data);
                                    writer.closeElement("icon");
                                }
                                iconIndex = iconIndex + 1;
                            }
                        }
                        writer.closeElement("iconResponse");
                    }
                    // Delegated with typed set to false, so the lineupResponse element gets no
                    // xsi:type attribute.
                    ej lineupResponse = response.lineupResponse;
                    if (lineupResponse != null) {
                        writer.writeLineupResponse(lineupResponse, "lineupResponse", false);
                    }
                    FmList lineupStructure = response.lineupStructure;
                    if (lineupStructure != null) {
                        writer.startElement("lineupStructureResponse");
                        // writeFolderTree recurses into each node's folders, so the nesting of
                        // folder elements mirrors the tree depth.
                        writer.writeFolderTree(lineupStructure.items, "folder");
                        writer.closeElement("lineupStructureResponse");
                    }
                    ArrayHolder lineupDetail = response.lineupDetail;
                    if (lineupDetail != null) {
                        writer.startElement("lineupDetailResponse");
                        // Each non-null config becomes a lineupDetail carrying its scalar fields
                        // as attributes, followed by contentUrl children and then program
                        // children. A null configs, contentUrls or programs array is skipped.
                        if (lineupDetail.configs != null) {
                            int detailIndex = 0;
                            while (detailIndex < lineupDetail.configs.length) {
                                ScreenConfig detail = lineupDetail.configs[detailIndex];
                                if (detail != null) {
                                    writer.openElement("lineupDetail");
                                    writer.startElement(detail.id, "id");
                                    writer.startElement(detail.name, "name");
                                    writer.startElement(detail.description, "description");
                                    writer.startElement(detail.number, "number");
                                    writer.startElement(detail.callSign, "callSign");
                                    writer.startElement(detail.iconId, "iconId");
                                    writer.startElement(detail.premium, "premium");
                                    writer.startElement(detail.duration, "duration");
                                    writer.startElement(detail.averageUserRating, "averageUserRating");
                                    writer.startElement(detail.relatedMediaUrl, "relatedMediaUrl");
                                    writer.startElement(detail.isBookmarkable, "isBookmarkable");
                                    writer.startElement(detail.isLocationBased, "isLocationBased");
                                    writer.startElement(detail.blackedOut, "blackedOut");
                                    writer.startElement(detail.onDemand, "onDemand");
                                    writer.startElement(detail.audioOnly, "audioOnly");
                                    writer.startElement(detail.hasProgramData, "hasProgramData");
                                    writer.startElement(detail.externalLineupUrl, "externalLineupUrl");
                                    writer.startElement(detail.externalLineupUrlType, "externalLineupUrlType");
                                    writer.startElement(detail.externalLineupNeedsZipCode, "externalLineupNeedsZipCode");
                                    writer.startElement(detail.chapterizedContent, "chapterizedContent");
                                    writer.startElement(detail.packageIds, "packageIds");
                                    writer.endStartTag();
                                    if (detail.contentUrls != null) {
                                        int urlIndex = 0;
                                        while (urlIndex < detail.contentUrls.length) {
                                            Summary contentUrl = detail.contentUrls[urlIndex];
                                            if (contentUrl != null) {
                                                // Each content URL is self-closed with bitRate, url
                                                // and lifetime attributes.
                                                writer.openElement("contentUrl");
                                                writer.startElement(contentUrl.bitRate, "bitRate");
                                                writer.startElement(contentUrl.url, "url");
                                                writer.startElement(contentUrl.lifetime, "lifetime");
                                                writer.endElement();
                                            }
                                            urlIndex = urlIndex + 1;
                                        }
                                    }
                                    if (detail.programs != null) {
                                        int programIndex = 0;
                                        while (programIndex < detail.programs.length) {
                                            MediaMetadata program = detail.programs[programIndex];
                                            if (program != null) {
                                                // Program fields go out as child elements through
                                                // writeValue rather than as attributes, so the
                                                // program start tag has no attributes.
                                                writer.startElement("program");
                                                writer.writeValue(program.title, "name");
                                                writer.writeValue(program.subtitle, "description");
                                                writer.writeValue(program.width, "startTime");
                                                writer.writeValue(program.height, "duration");
                                                writer.writeValue(program.url, "averageUserRating");
                                                writer.writeValue(program.mimeType, "isRepeat");
                                                writer.writeValue(program.language, "programId");
                                                writer.writeValue(program.codec, "seriesId");
                                                writer.closeElement("program");
                                            }
                                            programIndex = programIndex + 1;
                                        }
                                    }
                                    writer.closeElement("lineupDetail");
                                }
                                detailIndex = detailIndex + 1;
                            }
                        }
                        writer.closeElement("lineupDetailResponse");
                    }
                    // Bookmarks are written by writeFolderList as self-closed bookmark elements; a
                    // null bookmarks array leaves only the wrapper.
                    ItemsHolder listBookmarks = response.listBookmarks;
                    if (listBookmarks != null) {
                        writer.startElement("listBookmarksResponse");
                        writer.writeFolderList(listBookmarks.bookmarks, "bookmark");
                        writer.closeElement("listBookmarksResponse");
                    }
                    // writePackage does its own null check, so no guard is needed here. The
                    // element name is passed on to PackageElement.writePackage.
                    writer.writePackage(response.listSubscriptions, "listSubscriptionsResponse");
                    // Present updates always produce the updateSubscriptionsResponse wrapper. The
                    // unknownPackages child inside it appears only when element is non-null.
                    PackageElementHolder updateSubscriptions = response.updateSubscriptions;
                    if (updateSubscriptions != null) {
                        writer.startElement("updateSubscriptionsResponse");
                        writer.writePackage(updateSubscriptions.element, "unknownPackages");
                        writer.closeElement("updateSubscriptionsResponse");
                    }
                    // Four values go out as attributes, and label follows as a displayText child
                    // element after endStartTag.
                    NamedValue smsServiceConfig = response.smsServiceConfig;
                    if (smsServiceConfig != null) {
                        writer.openElement("smsServiceConfigResponse");
                        writer.startElement(smsServiceConfig.name, "message");
                        writer.startElement(smsServiceConfig.value, "shortCode");
                        writer.startElement(smsServiceConfig.enabled, "serverSupported");
                        writer.startElement(smsServiceConfig.readOnly, "serverEnabled");
                        writer.endStartTag();
                        writer.writeValue(smsServiceConfig.label, "displayText");
                        writer.closeElement("smsServiceConfigResponse");
                    }
                    // writeValue emits this value as a child element of response, between the SMS
                    // and location sections.
                    writer.writeValue(response.smsRegistrationResponse, "smsRegistrationResponse");
                    // Same shape as the SMS configuration: three attributes, then a displayText
                    // child.
                    PlaybackOptions locationServiceConfig = response.locationServiceConfig;
                    if (locationServiceConfig != null) {
                        writer.openElement("locationServiceConfigResponse");
                        writer.startElement(locationServiceConfig.priority, "interval");
                        writer.startElement(locationServiceConfig.label, "userOpted");
                        writer.startElement(locationServiceConfig.enabled, "enabled");
                        writer.endStartTag();
                        writer.writeValue(locationServiceConfig.description, "displayText");
                        writer.closeElement("locationServiceConfigResponse");
                    }
                    writer.writeValue(response.locationCheckAgreement, "locationCheckAgreementResponse");
                    // Self-closed element with four attributes taken from the MediaFlags fields.
                    MediaFlags upgradeService = response.upgradeService;
                    if (upgradeService != null) {
                        writer.openElement("upgradeServiceResponse");
                        writer.startElement(upgradeService.enabled, "upgrade");
                        writer.startElement(upgradeService.visible, "force");
                        writer.startElement(upgradeService.title, "url");
                        writer.startElement(upgradeService.subtitle, "description");
                        writer.endElement();
                    }
                    // name is the only attribute. text and url follow as plaintext and url child
                    // elements, in that order.
                    StringTriple findResource = response.findResource;
                    if (findResource != null) {
                        writer.openElement("findResourceResponse");
                        writer.startElement(findResource.name, "name");
                        writer.endStartTag();
                        writer.writeValue(findResource.text, "plaintext");
                        writer.writeValue(findResource.url, "url");
                        writer.closeElement("findResourceResponse");
                    }
                    // One attribute, acceptanceRequired, then the license text as a displayText
                    // child.
                    FlagText licenseConfig = response.licenseConfig;
                    if (licenseConfig != null) {
                        writer.openElement("licenseConfigResponse");
                        writer.startElement(licenseConfig.enabled, "acceptanceRequired");
                        writer.endStartTag();
                        writer.writeValue(licenseConfig.text, "displayText");
                        writer.closeElement("licenseConfigResponse");
                    }
                    writer.writeValue(response.licenseAcceptance, "licenseAcceptanceResponse");
                    // Self-closed element with warning and shutdown attributes.
                    Size breakTimerConfig = response.breakTimerConfig;
                    if (breakTimerConfig != null) {
                        writer.openElement("breakTimerConfigResponse");
                        writer.startElement(breakTimerConfig.warning, "warning");
                        writer.startElement(breakTimerConfig.shutdown, "shutdown");
                        writer.endElement();
                    }
                    // Each non-null entry becomes a self-closed subscription element with label
                    // and value written as packageName and purpose. A null items array leaves an
                    // empty wrapper.
                    ItemList enumSubscriptions = response.enumSubscriptions;
                    if (enumSubscriptions != null) {
                        writer.startElement("enumSubscriptionsResponse");
                        if (enumSubscriptions.items != null) {
                            int subscriptionIndex = 0;
                            while (subscriptionIndex < enumSubscriptions.items.length) {
                                LabelValue subscription = enumSubscriptions.items[subscriptionIndex];
                                if (subscription != null) {
                                    writer.openElement("subscription");
                                    writer.startElement(subscription.label, "packageName");
                                    writer.startElement(subscription.value, "purpose");
                                    writer.endElement();
                                }
                                subscriptionIndex = subscriptionIndex + 1;
                            }
                        }
                        writer.closeElement("enumSubscriptionsResponse");
                    }
                    // manageSubscriptionsUrl is an attribute. Each non-null purchase model then
                    // becomes a purchaseModel element with buyUrl and cancelUrl attributes and a
                    // package child written by writeChannel, which writes nothing for a null
                    // source.
                    WebPurchaseModelResponse webPurchaseModel = response.webPurchaseModel;
                    if (webPurchaseModel != null) {
                        writer.openElement("webPurchaseModelResponse");
                        writer.startElement(webPurchaseModel.manageSubscriptionsUrl, "manageSubscriptionsUrl");
                        writer.endStartTag();
                        if (webPurchaseModel.purchaseModels != null) {
                            int modelIndex = 0;
                            while (modelIndex < webPurchaseModel.purchaseModels.length) {
                                PropertyEntry purchaseModel = webPurchaseModel.purchaseModels[modelIndex];
                                if (purchaseModel != null) {
                                    writer.openElement("purchaseModel");
                                    writer.startElement(purchaseModel.key, "buyUrl");
                                    writer.startElement(purchaseModel.value, "cancelUrl");
                                    writer.endStartTag();
                                    writer.writeChannel(purchaseModel.source, "package");
                                    writer.closeElement("purchaseModel");
                                }
                                modelIndex = modelIndex + 1;
                            }
                        }
                        writer.closeElement("webPurchaseModelResponse");
                    }
                    // Self-closed element with purchaseUrl, userMessage and expired attributes.
                    TrialApplicationConfigResponse trialApplicationConfig = response.trialApplicationConfig;
                    if (trialApplicationConfig != null) {
                        writer.openElement("trialApplicationConfigResponse");
                        writer.startElement(trialApplicationConfig.purchaseUrl, "purchaseUrl");
                        writer.startElement(trialApplicationConfig.userMessage, "userMessage");
                        writer.startElement(trialApplicationConfig.expired, "expired");
                        writer.endElement();
                    }
                    // Self-closed authorizationResponse whose status and duration attributes come
                    // from name and code.
                    NamedCode authorization = response.authorization;
                    if (authorization != null) {
                        writer.openElement("authorizationResponse");
                        writer.startElement(authorization.name, "status");
                        writer.startElement(authorization.code, "duration");
                        writer.endElement();
                    }
                    // Single-attribute elements: bitrate from count here, roaming in the block
                    // below.
                    CountRef networkBitrate = response.networkBitrate;
                    if (networkBitrate != null) {
                        writer.openElement("networkBitrateResponse");
                        writer.startElement(networkBitrate.count, "bitrate");
                        writer.endElement();
                    }
                    RoamingStatusResponse roamingStatus = response.roamingStatus;
                    if (roamingStatus != null) {
                        writer.openElement("roamingStatusResponse");
                        writer.startElement(roamingStatus.roaming, "roaming");
                        writer.endElement();
                    }
                    // Four proxy settings, all as attributes of one self-closed element.
                    Item proxyConfig = response.proxyConfig;
                    if (proxyConfig != null) {
                        writer.openElement("proxyConfigResponse");
                        writer.startElement(proxyConfig.proxyHost, "proxyHost");
                        writer.startElement(proxyConfig.proxyAuthorization, "proxyAuthorization");
                        writer.startElement(proxyConfig.failureRetryCount, "failureRetryCount");
                        writer.startElement(proxyConfig.failureRetryPeriod, "failureRetryPeriod");
                        writer.endElement();
                    }
                    // Three timing attributes, then one segment element per non-null
                    // ServiceConfig. Each segment has five attributes and one element child per
                    // non-null MediaInfo, written by MediaInfo.writeXml with the cached Class.
                    TrackGroup mediaSegment = response.mediaSegment;
                    if (mediaSegment != null) {
                        writer.openElement("mediaSegmentResponse");
                        writer.startElement(mediaSegment.retryAfter, "retryAfter");
                        writer.startElement(mediaSegment.segmentUnavailable, "segmentUnavailable");
                        writer.startElement(mediaSegment.timeStampDuration, "timeStampDuration");
                        writer.endStartTag();
                        if (mediaSegment.segments != null) {
                            int trackIndex = 0;
                            while (trackIndex < mediaSegment.segments.length) {
                                ServiceConfig track = mediaSegment.segments[trackIndex];
                                if (track != null) {
                                    writer.openElement("segment");
                                    writer.startElement(track.segmentId, "segmentId");
                                    writer.startElement(track.finalSegment, "finalSegment");
                                    writer.startElement(track.duration, "duration");
                                    writer.startElement(track.absoluteStartTime, "absoluteStartTime");
                                    writer.startElement(track.contentId, "contentId");
                                    writer.endStartTag();
                                    if (track.elements != null) {
                                        int elementIndex = 0;
                                        while (elementIndex < track.elements.length) {
                                            MediaInfo element = track.elements[elementIndex];
                                            if (element != null) {
                                                if (mediaInfoClass == null) {
                                                    mediaInfoClass = MediaInfo.class;
                                                }
                                                element.writeXml(writer, "element", mediaInfoClass);
                                            }
                                            elementIndex = elementIndex + 1;
                                        }
                                    }
                                    writer.closeElement("segment");
                                }
                                trackIndex = trackIndex + 1;
                            }
                        }
                        writer.closeElement("mediaSegmentResponse");
                    }
                    // Only presence matters for these three responses. Their fields are not read
                    // here, and each present value yields one empty element.
                    SubscribeResponse subscribeResponse = response.subscribeResponse;
                    if (subscribeResponse != null) {
                        writer.writeEmptyElement("subscribeResponse");
                    }
                    UnsubscribeResponse unsubscribeResponse = response.unsubscribeResponse;
                    if (unsubscribeResponse != null) {
                        writer.writeEmptyElement("unsubscribeResponse");
                    }
                    // Each non-null Bookmark in packages becomes a self-closed channelPackageMap
                    // element inside the wrapper.
                    PackageDetailsResponse packageDetailsResponse = response.packageDetailsResponse;
                    if (packageDetailsResponse != null) {
                        writer.startElement("packageDetailsResponse");
                        writer.writePackages(packageDetailsResponse.packages, "channelPackageMap");
                        writer.closeElement("packageDetailsResponse");
                    }
                    ElementMarshaller packageInformationResponse = response.packageInformationResponse;
                    if (packageInformationResponse != null) {
                        // typed is false here as well, so no xsi:type attribute is added.
                        writer.writePackageInformationResponse(packageInformationResponse, "packageInformationResponse", false);
                    }
                    MerchandiseItemPurchaseResponse merchandiseItemPurchaseResponse = response.merchandiseItemPurchaseResponse;
                    if (merchandiseItemPurchaseResponse != null) {
                        writer.writeEmptyElement("merchandiseItemPurchaseResponse");
                    }
                    // contentId is the only attribute. Up to four children follow in the order
                    // songInfo, stationInfo, stationArt, albumArt, and each helper skips a null
                    // value.
                    TransitionSpec radioMetadataResponse = response.radioMetadataResponse;
                    if (radioMetadataResponse != null) {
                        writer.openElement("radioMetadataResponse");
                        writer.startElement(radioMetadataResponse.contentId, "contentId");
                        writer.endStartTag();
                        writer.writeSongInfo(radioMetadataResponse.songInfo, "songInfo");
                        writer.writeDescription(radioMetadataResponse.stationInfo, "stationInfo");
                        writer.writeSize(radioMetadataResponse.stationArt, "stationArt");
                        writer.writeSize(radioMetadataResponse.albumArt, "albumArt");
                        writer.closeElement("radioMetadataResponse");
                    }
                    // endSessionResponse and the per-response exception are always the last
                    // children of a response, written just before its tag is closed.
                    writer.writeValue(response.endSessionResponse, "endSessionResponse");
                    writer.writeError(response.exception, "exception");
                    writer.closeElement("response");
                }
                index = index + 1;
            }
            // The message-level error follows all responses, so a document can carry both
            // per-response exception elements and a top-level one.
            writer.writeError(message.error, "exception");
            writer.closeElement("mobitalkResponse");
            writer.flush();
            return;
        }
    }

    /**
     * Writes an image as width and height attributes followed by its bytes as the body. A null
     * size writes nothing, which lets callers pass art that may be missing without checking it.
     */
    private void writeSize(ByteSlice size, String elementName) throws IOException {
        if (size == null) {
            return;
        }
        this.openElement(elementName);
        this.startElement(size.width, "width");
        this.startElement(size.height, "height");
        this.endStartTag();
        this.writeBytes(size.data);
        this.closeElement(elementName);
        return;
    }

    /**
     * Self-closed element with errorCode and errorDetail attributes. A null error writes nothing,
     * so message.error and response.exception are passed unchecked.
     */
    private void writeError(RecordMeta error, String elementName) throws IOException {
        if (error == null) {
            return;
        }
        this.openElement(elementName);
        this.startElement(error.errorCode, "errorCode");
        this.startElement(error.errorDetail, "errorDetail");
        this.endElement();
        return;
    }

    public void writeCredentials(Credentials credentials, String elementName) throws IOException {
        if (credentials == null) {
            return;
        }
        this.openElement(elementName);
        this.startElement((String) null, "deviceid");
        this.startElement((String) null, "product");
        this.startElement((String) null, "carrier");
        this.startElement((String) null, "platform");
        this.startElement((String) null, "username");
        this.startElement((String) null, "password");
        this.startElement((String) null, "promocode");
        this.startElement((String) null, "device");
        this.startElement((String) null, "hardware");
        this.endElement();
        return;
    }

    /**
     * Self-closed element with name, digits, label and format attributes; a null format writes
     * nothing.
     */
    void writeChannelFormat(DataRecord format, String elementName) throws IOException {
        if (format == null) {
            return;
        }
        this.openElement(elementName);
        this.startElement(format.name, "name");
        this.startElement(format.digits, "digits");
        this.startElement(format.label, "label");
        this.startElement(format.format, "format");
        this.endElement();
        return;
    }

    /**
     * Hands the channel to ChannelInfo.writeXml together with the cached Class.
     * writeLineupResponse uses this for channel children, and a null channel writes nothing.
     */
    void writeIs(ChannelInfo channel, String elementName) throws IOException {
        if (channel == null) {
            return;
        } else {
            if (XmlResponseWriter.channelInfoClass == null) {
                XmlResponseWriter.channelInfoClass = ChannelInfo.class;
            }
            channel.writeXml(this, elementName, XmlResponseWriter.channelInfoClass);
            return;
        }
    }

    /**
     * Unlike most helpers here, this one has no null check: a null request throws
     * NullPointerException on the first field read. guideType, mso and viewId are read through a
     * GuideRequest cast, so a request that is not a GuideRequest throws ClassCastException. When
     * typed is true, an xsi:type attribute naming lineupDetailRequestType is added. Every other
     * field becomes an attribute of one self-closed element.
     */
    public final void writeLineupDetailRequest(LineupDetailRequest request, String elementName, boolean typed) throws IOException {
        this.openElement(elementName);
        if (typed) {
            this.startElement("lineupDetailRequestType", "xsi:type");
        }
        this.startElement(((GuideRequest) request).guideType, "guideType");
        this.startElement(request.userId, "userId");
        this.startElement(request.headEndId, "headEndId");
        this.startElement(((GuideRequest) request).mso, "mso");
        this.startElement(((GuideRequest) request).viewId, "viewId");
        this.startElement(request.folderId, "folderId");
        this.startElement(request.depth, "depth");
        this.startElement(request.ifModifiedSince, "ifModifiedSince");
        this.startElement(request.includeSubscribedChannelsOnly, "includeSubscribedChannelsOnly");
        this.startElement(request.doNotApplySubscriptions, "doNotApplySubscriptions");
        this.startElement(request.doNotIncludeChannelPackageMap, "doNotIncludeChannelPackageMap");
        this.startElement(request.idList, "idList");
        this.startElement(request.timeStart, "timeStart");
        this.startElement(request.timeEnd, "timeEnd");
        this.startElement(request.includeNames, "includeNames");
        this.startElement(request.includeDescriptions, "includeDescriptions");
        this.startElement(request.includeContentUrls, "includeContentUrls");
        this.startElement(request.includeIconIds, "includeIconIds");
        this.startElement(request.includeChannelNumbers, "includeChannelNumbers");
        this.startElement(request.includeProgramData, "includeProgramData");
        this.startElement(request.includeRatings, "includeRatings");
        this.startElement(request.includeRelatedMediaUrls, "includeRelatedMediaUrls");
        this.startElement(request.includeCallSigns, "includeCallSigns");
        this.startElement(request.includeHasProgramDataFlags, "includeHasProgramDataFlags");
        this.startElement(request.includePremiumFlags, "includePremiumFlags");
        this.startElement(request.includeBlackedOutFlags, "includeBlackedOutFlags");
        this.startElement(request.includeOnDemandFlags, "includeOnDemandFlags");
        this.startElement(request.includeAudioOnlyFlags, "includeAudioOnlyFlags");
        this.startElement(request.includeExternalLineupAttributes, "includeExternalLineupAttributes");
        this.startElement(request.includeChapterizedContentFlags, "includeChapterizedContentFlags");
        this.startElement(request.includePackageIds, "includePackageIds");
        this.endElement();
        return;
    }

    /**
     * Folder counterpart of writeIs: hands a non-null folder to LineupFolder.writeXml with the
     * cached Class.
     */
    void writeChannelBase(LineupFolder folder, String elementName) throws IOException {
        if (folder == null) {
            return;
        } else {
            if (XmlResponseWriter.lineupFolderClass == null) {
                XmlResponseWriter.lineupFolderClass = LineupFolder.class;
            }
            folder.writeXml(this, elementName, XmlResponseWriter.lineupFolderClass);
            return;
        }
    }

    /**
     * lineup must not be null, since only the caller checks that. id and description are read
     * through a ChannelInfo cast, and noChildren, externalLineupUrl and externalLineupNeedsZipCode
     * through a LineupFolder cast, so the object must be an instance of both. Children come in a
     * fixed order: bookmarks, then channel package maps, then channel and folder entries.
     */
    final void writeLineupResponse(ej lineup, String elementName, boolean typed) throws IOException {
        this.openElement(elementName);
        if (typed) {
            this.startElement("lineupResponseType", "xsi:type");
        }
        this.startElement(((ChannelInfo) lineup).id, "id");
        this.startElement(lineup.number, "number");
        this.startElement(((ChannelInfo) lineup).description, "description");
        this.startElement(lineup.name, "name");
        this.startElement(lineup.callSign, "callSign");
        this.startElement(lineup.iconId, "iconId");
        this.startElement(lineup.hasProgramData, "hasProgramData");
        this.startElement(lineup.premium, "premium");
        this.startElement(lineup.blackedOut, "blackedOut");
        this.startElement(lineup.onDemand, "onDemand");
        this.startElement(lineup.audioOnly, "audioOnly");
        this.startElement(((LineupFolder) lineup).noChildren, "noChildren");
        this.startElement(((LineupFolder) lineup).externalLineupUrl, "externalLineupUrl");
        this.startElement(lineup.externalLineupUrlType, "externalLineupUrlType");
        this.startElement(((LineupFolder) lineup).externalLineupNeedsZipCode, "externalLineupNeedsZipCode");
        this.startElement(lineup.chapterizedContent, "chapterizedContent");
        this.startElement(lineup.defaultChannelId, "defaultChannelId");
        this.startElement(lineup.serverTime, "serverTime");
        this.startElement(lineup.modified, "modified");
        this.startElement(lineup.lastModifiedTime, "lastModifiedTime");
        this.endStartTag();
        this.writeFolderList(lineup.bookmarks, "bookmark");
        this.writePackages(lineup.sections, "channelPackageMap");
        // Each child entry yields at most one element. channel wins when both channel and folder
        // are set, and an entry with neither writes nothing.
        if (lineup.children != null) {
            int count = lineup.children.length;
            int index = 0;
            while (index < count) {
                ListingEntry entry;
                if ((entry = lineup.children[index]) != null) {
                    if (entry.channel != null) {
                        this.writeIs(entry.channel, "channel");
                    } else if (entry.folder != null) {
                        this.writeChannelBase(entry.folder, "folder");
                    }
                }
                index = (index + 1);
            }
        }
        this.closeElement(elementName);
        return;
    }

    /**
     * The only possible attribute is xsi:type when typed is true. After that comes one package
     * element per non-null ServiceInfo in properties. information must be a PackageElement and
     * must not be null, since the cast and field read would fail.
     */
    final void writePackageInformationResponse(ElementMarshaller information, String elementName, boolean typed) throws IOException {
        this.openElement(elementName);
        if (typed) {
            this.startElement("packageInformationResponseType", "xsi:type");
        }
        this.endStartTag();
        this.writeChannels(((PackageElement) information).properties, "package");
        this.closeElement(elementName);
        return;
    }

    /**
     * Null packageElement writes nothing. Otherwise the element writes itself through
     * PackageElement.writePackage, given this writer, the element name and the cached Class.
     */
    private void writePackage(PackageElement packageElement, String elementName) throws IOException {
        if (packageElement == null) {
            return;
        } else {
            if (XmlResponseWriter.packageElementClass == null) {
                XmlResponseWriter.packageElementClass = PackageElement.class;
            }
            packageElement.writePackage(this, elementName, XmlResponseWriter.packageElementClass);
            return;
        }
    }

    /**
     * Self-closed element with six attributes taken from the ServiceInfo fields. A null channel
     * writes nothing, which lets writeChannels pass array slots straight through.
     */
    private void writeChannel(ServiceInfo channel, String elementName) throws IOException {
        if (channel == null) {
            return;
        }
        this.openElement(elementName);
        this.startElement(channel.statusCode, "id");
        this.startElement(channel.message, "name");
        this.startElement(channel.url, "displayName");
        this.startElement(channel.name, "description");
        this.startElement(channel.enabled, "isBase");
        this.startElement(channel.count, "previewChannelId");
        this.endElement();
        return;
    }

    /**
     * Self-closed element with artist, album, title, fileFormat and bitRate attributes; a null
     * songInfo writes nothing.
     */
    public void writeSongInfo(ServerConfig songInfo, String elementName) throws IOException {
        if (songInfo == null) {
            return;
        }
        this.openElement(elementName);
        this.startElement(songInfo.artist, "artist");
        this.startElement(songInfo.album, "album");
        this.startElement(songInfo.title, "title");
        this.startElement(songInfo.fileFormat, "fileFormat");
        this.startElement(songInfo.bitRate, "bitRate");
        this.endElement();
        return;
    }

    /**
     * Self-closed element holding only a description attribute; a null holder writes nothing.
     */
    void writeDescription(StationInfo holder, String elementName) throws IOException {
        if (holder == null) {
            return;
        }
        this.openElement(elementName);
        this.startElement(holder.description, "description");
        this.endElement();
        return;
    }

    /**
     * Writes mixed content: the text pieces in names alternate with reference elements from
     * entries, starting with a text piece. With three names and two entries the output is name0,
     * ref0, name1, ref1, name2. With one name and three entries it is name0, ref0, ref1, ref2. A
     * null slot in entries skips only its reference, not the text piece paired with it. A null
     * bundle writes nothing.
     */
    void writeStructuredReferences(Bundle bundle, String elementName) throws IOException {
        int nameCount;
        if (bundle == null) {
            return;
        }
        this.startElement(elementName);
        // text and references are written interleaved without indentation
        int savedDepth = this.indentLevel;
        // The saved depth is restored before the closing tag, so elements written after this one
        // resume at the caller's nesting depth.
        this.indentLevel = 0;
        int nameIndex = 0;
        if (bundle.names == null) {
            nameCount = 0;
        } else {
            nameCount = bundle.names.length;
        }
        // With a null entries array, the loop is skipped and only the first text piece, if any, is
        // written by the check after the loop.
        if (bundle.entries != null) {
            int count = bundle.entries.length;
            int index = 0;
            while (index < count) {
                if (nameIndex < nameCount) {
                    this.writeEscaped(bundle.names[nameIndex]);
                    nameIndex++;
                }
                LabelHolder reference;
                if ((reference = bundle.entries[index]) != null) {
                    this.openElement("reference");
                    this.startElement(reference.value, "name");
                    this.endElement();
                }
                index = (index + 1);
            }
        }
        // Only one leftover text piece is written after the loop. With four names and one entry
        // the output is name0, ref0, name1.
        if (nameIndex < nameCount) {
            this.writeEscaped(bundle.names[nameIndex]);
        }
        this.indentLevel = savedDepth;
        this.closeElement(elementName);
        return;
    }

    /**
     * A null array writes nothing and null slots are skipped. Each Bookmark becomes a self-closed
     * element named by the caller, with five attributes from title, subtitle, url, hint and size.
     */
    private void writePackages(Bookmark[] packages, String elementName) throws IOException {
        if (packages == null) {
            return;
        } else {
            int count = packages.length;
            int index = 0;
            while (index < count) {
                Bookmark channelPackage;
                if ((channelPackage = packages[index]) != null) {
                    this.openElement(elementName);
                    this.startElement(channelPackage.title, "packageName");
                    this.startElement(channelPackage.subtitle, "packageDisplayName");
                    this.startElement(channelPackage.url, "packageDescription");
                    this.startElement(channelPackage.hint, "idList");
                    this.startElement(channelPackage.size, "previewChannelId");
                    this.endElement();
                }
                index = (index + 1);
            }
            return;
        }
    }

    /**
     * Passes every slot to writeChannel, including null ones, because writeChannel does the null
     * check.
     */
    void writeChannels(ServiceInfo[] channels, String elementName) throws IOException {
        if (channels == null) {
            return;
        } else {
            int count = channels.length;
            int index = 0;
            while (index < count) {
                this.writeChannel(channels[index], elementName);
                index = (index + 1);
            }
            return;
        }
    }

    /**
     * Each non-null ServerInfo becomes a self-closed element with id, path, name and description
     * attributes; null slots and a null array write nothing.
     */
    private void writeFolderList(ServerInfo[] bookmarks, String elementName) throws IOException {
        if (bookmarks == null) {
            return;
        } else {
            int count = bookmarks.length;
            int index = 0;
            while (index < count) {
                ServerInfo bookmark;
                if ((bookmark = bookmarks[index]) != null) {
                    this.openElement(elementName);
                    this.startElement(bookmark.id, "id");
                    this.startElement(bookmark.path, "path");
                    this.startElement(bookmark.name, "name");
                    this.startElement(bookmark.description, "description");
                    this.endElement();
                }
                index = (index + 1);
            }
            return;
        }
    }

    /**
     * Each non-null node writes id and children attributes, then recurses into its folders before
     * closing its tag. The recursion depth equals the tree depth, and a node with null folders
     * ends that branch.
     */
    private void writeFolderTree(TreeNode[] nodes, String elementName) throws IOException {
        if (nodes == null) {
            return;
        } else {
            int count = nodes.length;
            int index = 0;
            while (index < count) {
                TreeNode node;
                if ((node = nodes[index]) != null) {
                    this.openElement(elementName);
                    this.startElement(node.id, "id");
                    this.startElement(node.children, "children");
                    this.endStartTag();
                    this.writeFolderTree(node.folders, "folder");
                    this.closeElement(elementName);
                }
                index = (index + 1);
            }
            return;
        }
    }

    /**
     * Each non-null IconEntry writes itself through IconEntry.writeXml with the cached Class; a
     * null array writes nothing.
     */
    void writeElements(IconEntry[] elements, String elementName) throws IOException {
        if (elements == null) {
            return;
        } else {
            int count = elements.length;
            int index = 0;
            while (index < count) {
                IconEntry element;
                if ((element = elements[index]) != null) {
                    if (XmlResponseWriter.iconEntryClass == null) {
                        XmlResponseWriter.iconEntryClass = IconEntry.class;
                    }
                    element.writeXml(this, elementName, XmlResponseWriter.iconEntryClass);
                }
                index = (index + 1);
            }
            return;
        }
    }

    // This file's own names for XmlWriter's methods.
    private void startElement(String name) throws IOException {
        // One-argument form: a complete start tag with no attributes, to be matched later by
        // closeElement with the same name.
        writeStartTag(name);
    }

    /**
     * Begins a start tag that is left open for attributes. It must be followed by endElement, or
     * by endStartTag and later closeElement.
     */
    private void openElement(String name) throws IOException {
        writeOpenTag(name);
    }

    /**
     * Two-argument forms write an attribute on the open tag, with the value first and the name
     * second. For example, startElement("lineupDetailRequestType", "xsi:type") gives the xsi:type
     * attribute that value.
     */
    private void startElement(String value, String name) throws IOException {
        writeAttribute(value, name);
    }

    private void startElement(int value, String name) throws IOException {
        writeIntAttribute(value, name);
    }

    private void startElement(long value, String name) throws IOException {
        writeLongAttribute(value, name);
    }

    private void startElement(boolean value, String name) throws IOException {
        writeBooleanAttribute(value, name);
    }

    /**
     * Ends an open start tag so that children or body bytes can follow.
     */
    private void endStartTag() throws IOException {
        closeStartTag();
    }

    /**
     * Ends an open start tag as an empty element; no closeElement is needed afterwards.
     */
    private void endElement() throws IOException {
        writeEmptyTagEnd();
    }

    /**
     * Writes the end tag that matches startElement(name) or endStartTag.
     */
    private void closeElement(String name) throws IOException {
        writeEndTag(name);
    }

    /**
     * Writes a whole child element carrying the value, for example the displayText and plaintext
     * children above.
     */
    private void writeValue(String value, String name) throws IOException {
        writeElement(value, name);
    }

    private void writeValue(int value, String name) throws IOException {
        writeIntElement(value, name);
    }
}
