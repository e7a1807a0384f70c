package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public final class MobitalkResponseParser extends XmlElementReader {

  public MobitalkResponseParser(InputStream istream) throws UnsupportedEncodingException {
    super(istream);
  }

  // Schema type names mapped to the classes that read them.
  private static final Hashtable elementTypes;

  private static Class callToActionClass;

  private static Class packageListClass;

  private static Class packageInformationResponseClass;

  private static Class merchandiseOfferClass;

  private static Class smsOfferClass;

  private static Class featureBannerAdClass;

  private static Class channelOfferClass;

  private static Class guideOfferClass;

  private static Class lineupDetailRequestClass;

  private static Class streamElementClass;

  private static Class merchandiseItemClass;

  private static Class lineupResponseClass;

  private static Class ringtoneClass;

  private static Class offerClass;

  private static Class wapOfferClass;

  private static Class radioSongAndStationInfoClass;

  private static Class wallpaperClass;

  private static Class scheduledEventClass;

  private static Class lineupChannelClass;

  private static Class lineupFolderClass;

  private static Class songClass;

  private static Class lineupRequestClass;

  static {
    elementTypes = new Hashtable();
    elementTypes.put("lineupDetailRequestType", lineupDetailRequestClass == null ? (lineupDetailRequestClass = LineupDetailRequest.class) : lineupDetailRequestClass);
    elementTypes.put("streamElementType", streamElementClass == null ? (streamElementClass = MediaInfo.class) : streamElementClass);
    elementTypes.put("guideOfferType", guideOfferClass == null ? (guideOfferClass = iz.class) : guideOfferClass);
    elementTypes.put("packageInformationResponseType", packageInformationResponseClass == null ? (packageInformationResponseClass = ElementMarshaller.class) : packageInformationResponseClass);
    elementTypes.put("merchandiseOfferType", merchandiseOfferClass == null ? (merchandiseOfferClass = MerchandiseOffer.class) : merchandiseOfferClass);
    elementTypes.put("callToActionType", callToActionClass == null ? (callToActionClass = MediaSlot.class) : callToActionClass);
    elementTypes.put("packageListType", packageListClass == null ? (packageListClass = PackageElement.class) : packageListClass);
    elementTypes.put("channelOfferType", channelOfferClass == null ? (channelOfferClass = ChannelOffer.class) : channelOfferClass);
    elementTypes.put("featureBannerAdType", featureBannerAdClass == null ? (featureBannerAdClass = en.class) : featureBannerAdClass);
    elementTypes.put("smsOfferType", smsOfferClass == null ? (smsOfferClass = le.class) : smsOfferClass);
    elementTypes.put("merchandiseItemType", merchandiseItemClass == null ? (merchandiseItemClass = ProductInfo.class) : merchandiseItemClass);
    elementTypes.put("radioSongAndStationInfoType", radioSongAndStationInfoClass == null ? (radioSongAndStationInfoClass = RadioSongAndStation.class) : radioSongAndStationInfoClass);
    elementTypes.put("lineupResponseType", lineupResponseClass == null ? (lineupResponseClass = ej.class) : lineupResponseClass);
    elementTypes.put("songType", songClass == null ? (songClass = SongItem.class) : songClass);
    elementTypes.put("ringtoneType", ringtoneClass == null ? (ringtoneClass = hq.class) : ringtoneClass);
    elementTypes.put("offerType", offerClass == null ? (offerClass = IconEntry.class) : offerClass);
    elementTypes.put("wapOfferType", wapOfferClass == null ? (wapOfferClass = WapOffer.class) : wapOfferClass);
    elementTypes.put("lineupFolderType", lineupFolderClass == null ? (lineupFolderClass = LineupFolder.class) : lineupFolderClass);
    elementTypes.put("wallpaperType", wallpaperClass == null ? (wallpaperClass = WallpaperProduct.class) : wallpaperClass);
    elementTypes.put("lineupChannelType", lineupChannelClass == null ? (lineupChannelClass = ChannelInfo.class) : lineupChannelClass);
    elementTypes.put("scheduledEventType", scheduledEventClass == null ? (scheduledEventClass = Interaction.class) : scheduledEventClass);
    elementTypes.put("lineupRequestType", lineupRequestClass == null ? (lineupRequestClass = GuideRequest.class) : lineupRequestClass);
  }

  public final MobitalkResponse parseMobitalkResponse() throws IOException {
    if (!nextStartTag() || !"mobitalkResponse".equals(currentTag))
      return null;
    MobitalkResponse mobitalkresponse = new MobitalkResponse();
    Vector vector = null;
    Vector responseVector = null;
    do {
      if (!nextStartTag())
        break;
      String string = currentTag;
      if ("sessionData".equals(string))
        mobitalkresponse.sessionData = readText();
      else if ("property".equals(string)) {
        KeyValue mysource = new KeyValue();
        mysource.key = readString("name", null);
        mysource.value = readString("value", null);
        vector = append(vector, mysource);
      } else if ("response".equals(string)) {
        Response myresponse = new Response();
        do {
          if (!nextStartTag())
            break;
          string = currentTag;
          if ("startSessionResponse".equals(string)) {
            StartSessionResponse mystartsessionresponse = new StartSessionResponse();
            mystartsessionresponse.sessionId = readString("sessionId", null);
            myresponse.startSession = mystartsessionresponse;
          } else if ("newAccountResponse".equals(string)) {
            ServerInfo2 myserverinfo2 = new ServerInfo2();
            myserverinfo2.userId = readString("userId", null);
            myserverinfo2.vendorUserId = readString("vendorUserId", null);
            myserverinfo2.customerId = readString("customerId", null);
            myserverinfo2.vid = readString("vid", null);
            myserverinfo2.initialPackageKey = readString("initialPackageKey", null);
            myserverinfo2.trial = readBoolean("isTrial");
            myresponse.newAccount = myserverinfo2;
          } else if ("interactionScheduleResponse".equals(string)) {
            MediaBatch mymediabatch = new MediaBatch();
            String serverTime = readString("serverTimeMillis", "0");
            mymediabatch.timestampMillis = (serverTime.equals("unbounded") ? Long.MAX_VALUE
                : Long.parseLong(serverTime));
            Vector schedules = null;
            do {
              if (!nextStartTag())
                break;
              if ("interactionSchedule".equals(currentTag)) {
                ItemListHolder mychannelscheduleholder = new ItemListHolder();
                mychannelscheduleholder.count = readInt("checkBackIn");
                Vector interactions = null;
                do {
                  if (!nextStartTag())
                    break;
                  if ("interaction".equals(currentTag)) {
                    StreamWriter element = findElementType(scheduledEventClass);
                    element.write(this);
                    Interaction myinteraction = (Interaction) element;
                    interactions = append(interactions, myinteraction);
                  }
                  skipElement();
                } while (true);
                if (interactions != null)
                  fillArray(interactions, mychannelscheduleholder.entries = new Interaction[interactions
                      .size()]);
                schedules = append(schedules, mychannelscheduleholder);
              }
              skipElement();
            } while (true);
            if (schedules != null)
              fillArray(schedules, mymediabatch.items = new ItemListHolder[schedules.size()]);
            myresponse.interactionSchedule = mymediabatch;
          } else if ("interactionResponse".equals(string)) {
            EntryHolder myprogramscheduleholder = new EntryHolder();
            Vector offers = null;
            do {
              if (!nextStartTag())
                break;
              if ("offer".equals(currentTag)) {
                IconEntry myprogramitem = parseOffer();
                offers = append(offers, myprogramitem);
              }
              skipElement();
            } while (true);
            if (offers != null)
              fillArray(offers, myprogramscheduleholder.entries = new IconEntry[offers
                  .size()]);
            myresponse.interactionResponse = myprogramscheduleholder;
          } else if ("graphicsStreamResponse".equals(string)) {
            SegmentArrayHolder mygraphicsresponse = new SegmentArrayHolder();
            Vector segments = null;
            do {
              if (!nextStartTag())
                break;
              if ("segment".equals(currentTag)) {
                Segment mygraphicsstream = new Segment();
                mygraphicsstream.channelId = readInt("channelId");
                mygraphicsstream.sequenceNumber = readInt("sequenceNumber");
                mygraphicsstream.duration = readInt("duration");
                do {
                  if (!nextStartTag())
                    break;
                  string = currentTag;
                  if ("albumArtDescription".equals(string)) {
                    AlbumArtDescription myartworkinfo = new AlbumArtDescription();
                    do {
                      if (!nextStartTag())
                        break;
                      string = currentTag;
                      if ("songInfo".equals(string))
                        myartworkinfo.songInfo = parseSongInfo();
                      else if ("albumArt".equals(string))
                        myartworkinfo.albumArt = parseDimensions();
                      skipElement();
                    } while (true);
                    mygraphicsstream.albumArt = myartworkinfo;
                  } else if ("stationArtDescription".equals(string)) {
                    Holder mystationartstream = new Holder();
                    do {
                      if (!nextStartTag())
                        break;
                      string = currentTag;
                      if ("stationInfo".equals(string))
                        mystationartstream.stationInfo = parseStationInfo();
                      else if ("stationArt".equals(string))
                        mystationartstream.stationArt = parseDimensions();
                      skipElement();
                    } while (true);
                    mygraphicsstream.stationArt = mystationartstream;
                  }
                  skipElement();
                } while (true);
                segments = append(segments, mygraphicsstream);
              }
              skipElement();
            } while (true);
            if (segments != null)
              fillArray(segments, mygraphicsresponse.handlers = new Segment[segments.size()]);
            myresponse.graphicsStream = mygraphicsresponse;
          } else if ("iconResponse".equals(string)) {
            IconResponse myiconresponse = new IconResponse();
            Vector icons = null;
            do {
              if (!nextStartTag())
                break;
              if ("icon".equals(currentTag)) {
                Icon myiconstream = new Icon();
                myiconstream.id = readInt("iconId");
                myiconstream.version = readInt("version");
                myiconstream.data = readBinary();
                icons = append(icons, myiconstream);
              }
              skipElement();
            } while (true);
            if (icons != null)
              fillArray(icons, myiconresponse.icons = new Icon[icons.size()]);
            myresponse.iconResponse = myiconresponse;
          } else if ("lineupResponse".equals(string)) {
            ej mylineup = new ej();
            parseLineup(mylineup);
            myresponse.lineupResponse = mylineup;
          } else if ("lineupStructureResponse".equals(string)) {
            FmList mylineupstructure = new FmList();
            Vector folders = null;
            do {
              if (!nextStartTag())
                break;
              if ("folder".equals(currentTag)) {
                TreeNode myfoldertree = parseFolderTree();
                folders = append(folders, myfoldertree);
              }
              skipElement();
            } while (true);
            if (folders != null)
              fillArray(folders, mylineupstructure.items = new TreeNode[folders.size()]);
            myresponse.lineupStructure = mylineupstructure;
          } else if ("lineupDetailResponse".equals(string)) {
            ArrayHolder mylineupdetailresponse = new ArrayHolder();
            Vector details = null;
            do {
              if (!nextStartTag())
                break;
              if ("lineupDetail".equals(currentTag)) {
                ScreenConfig mylineupdetail = new ScreenConfig();
                mylineupdetail.titleColor = readInt("id");
                mylineupdetail.titleText = readString("name", null);
                mylineupdetail.bodyText = readString("description", null);
                mylineupdetail.bodyColor = readInt("number");
                mylineupdetail.footerText = readString("callSign", null);
                mylineupdetail.footerColor = readInt("iconId");
                mylineupdetail.showTitle = readBoolean("premium");
                mylineupdetail.padding = readInt("duration");
                mylineupdetail.iconName = readString("averageUserRating", null);
                mylineupdetail.hintText = readString("relatedMediaUrl", null);
                mylineupdetail.showHints = readBoolean("isBookmarkable");
                mylineupdetail.showFooter = readBoolean("isLocationBased");
                mylineupdetail.allowScroll = readBoolean("blackedOut");
                mylineupdetail.allowSelect = readBoolean("onDemand");
                mylineupdetail.wrapText = readBoolean("audioOnly");
                mylineupdetail.animated = readBoolean("hasProgramData");
                mylineupdetail.backLabel = readString("externalLineupUrl", null);
                mylineupdetail.nextLabel = readString("externalLineupUrlType", null);
                mylineupdetail.enabled = readBoolean("externalLineupNeedsZipCode");
                mylineupdetail.visible = readBoolean("chapterizedContent");
                mylineupdetail.helpText = readString("packageIds", null);
                Vector contentUrls = null;
                Vector programs = null;
                do {
                  if (!nextStartTag())
                    break;
                  string = currentTag;
                  if ("contentUrl".equals(string)) {
                    Summary myrecordingsummary = new Summary();
                    myrecordingsummary.code = readInt("bitRate");
                    myrecordingsummary.label = readString("url", null);
                    myrecordingsummary.weight = readInt("lifetime");
                    contentUrls = append(contentUrls, myrecordingsummary);
                  } else if ("program".equals(string)) {
                    MediaMetadata myprogram = new MediaMetadata();
                    do {
                      if (!nextStartTag())
                        break;
                      string = currentTag;
                      if ("name".equals(string))
                        myprogram.title = readText();
                      else if ("description".equals(string))
                        myprogram.subtitle = readText();
                      else if ("startTime".equals(string))
                        myprogram.width = readNumber();
                      else if ("duration".equals(string))
                        myprogram.height = readNumber();
                      else if ("averageUserRating".equals(string))
                        myprogram.url = readText();
                      else if ("isRepeat".equals(string))
                        myprogram.mimeType = readText();
                      else if ("programId".equals(string))
                        myprogram.language = readText();
                      else if ("seriesId".equals(string))
                        myprogram.codec = readText();
                      skipElement();
                    } while (true);
                    programs = append(programs, myprogram);
                  }
                  skipElement();
                } while (true);
                if (contentUrls != null)
                  fillArray(contentUrls, mylineupdetail.items = new Summary[contentUrls.size()]);
                if (programs != null)
                  fillArray(programs, mylineupdetail.actions = new MediaMetadata[programs
                      .size()]);
                details = append(details, mylineupdetail);
              }
              skipElement();
            } while (true);
            if (details != null)
              fillArray(details, mylineupdetailresponse.configs = new ScreenConfig[details
                  .size()]);
            myresponse.lineupDetail = mylineupdetailresponse;
          } else if ("listBookmarksResponse".equals(string)) {
            ItemsHolder mybookmarkresponse = new ItemsHolder();
            Vector bookmarks = null;
            do {
              if (!nextStartTag())
                break;
              if ("bookmark".equals(currentTag)) {
                ServerInfo mybookmark = parseBookmark();
                bookmarks = append(bookmarks, mybookmark);
              }
              skipElement();
            } while (true);
            if (bookmarks != null)
              fillArray(bookmarks, mybookmarkresponse.bookmarks = new ServerInfo[bookmarks
                  .size()]);
            myresponse.listBookmarks = mybookmarkresponse;
          } else if ("listSubscriptionsResponse".equals(string)) {
            PackageElement mysubscribedpackageses = parsePackageList();
            myresponse.listSubscriptions = mysubscribedpackageses;
          } else if ("updateSubscriptionsResponse".equals(string)) {
            PackageElementHolder mysubscriptionmanagementresponse = new PackageElementHolder();
            do {
              if (!nextStartTag())
                break;
              if ("unknownPackages".equals(currentTag)) {
                PackageElement mypackages = parsePackageList();
                mysubscriptionmanagementresponse.element = mypackages;
              }
              skipElement();
            } while (true);
            myresponse.updateSubscriptions = mysubscriptionmanagementresponse;
          } else if ("smsServiceConfigResponse".equals(string)) {
            NamedValue mysmsserviceinfo = new NamedValue();
            mysmsserviceinfo.name = readString("message", null);
            mysmsserviceinfo.value = readString("shortCode", null);
            mysmsserviceinfo.enabled = readBoolean("serverSupported");
            mysmsserviceinfo.readOnly = readBoolean("serverEnabled");
            do {
              if (!nextStartTag())
                break;
              if ("displayText".equals(currentTag))
                mysmsserviceinfo.label = readText();
              skipElement();
            } while (true);
            myresponse.smsServiceConfig = mysmsserviceinfo;
          } else if ("smsRegistrationResponse".equals(string))
            myresponse.smsRegistrationResponse = readText();
          else if ("locationServiceConfigResponse".equals(string)) {
            PlaybackOptions mylocationservice = new PlaybackOptions();
            mylocationservice.priority = readInt("interval");
            mylocationservice.label = readString("userOpted", null);
            mylocationservice.enabled = readBoolean("enabled");
            do {
              if (!nextStartTag())
                break;
              if ("displayText".equals(currentTag))
                mylocationservice.description = readText();
              skipElement();
            } while (true);
            myresponse.locationServiceConfig = mylocationservice;
          } else if ("locationCheckAgreementResponse".equals(string))
            myresponse.locationCheckAgreement = readText();
          else if ("upgradeServiceResponse".equals(string)) {
            MediaFlags myupgradeinfo = new MediaFlags();
            myupgradeinfo.enabled = readBoolean("upgrade");
            myupgradeinfo.visible = readBoolean("force");
            myupgradeinfo.title = readString("url", null);
            myupgradeinfo.subtitle = readString("description", null);
            myresponse.upgradeService = myupgradeinfo;
          } else if ("findResourceResponse".equals(string)) {
            StringTriple myresourceobject = new StringTriple();
            myresourceobject.first = readString("name", null);
            do {
              if (!nextStartTag())
                break;
              string = currentTag;
              if ("plaintext".equals(string))
                myresourceobject.second = readText();
              else if ("url".equals(string))
                myresourceobject.third = readText();
              skipElement();
            } while (true);
            myresponse.findResource = myresourceobject;
          } else if ("licenseConfigResponse".equals(string)) {
            FlagText mylicenseinfo = new FlagText();
            mylicenseinfo.enabled = readBoolean("acceptanceRequired");
            do {
              if (!nextStartTag())
                break;
              if ("displayText".equals(currentTag))
                mylicenseinfo.text = readText();
              skipElement();
            } while (true);
            myresponse.licenseConfig = mylicenseinfo;
          } else if ("licenseAcceptanceResponse".equals(string))
            myresponse.licenseAcceptance = readText();
          else if ("breakTimerConfigResponse".equals(string)) {
            Size mystalltimerinfo = new Size();
            mystalltimerinfo.warning = readInt("warning");
            mystalltimerinfo.shutdown = readInt("shutdown");
            myresponse.breakTimerConfig = mystalltimerinfo;
          } else if ("enumSubscriptionsResponse".equals(string)) {
            ItemList mysubscriptionsresponse = new ItemList();
            Vector subscriptions = null;
            do {
              if (!nextStartTag())
                break;
              if ("subscription".equals(currentTag)) {
                LabelValue mysubscription = new LabelValue();
                mysubscription.label = readString("packageName", null);
                mysubscription.value = readString("purpose", null);
                subscriptions = append(subscriptions, mysubscription);
              }
              skipElement();
            } while (true);
            if (subscriptions != null)
              fillArray(subscriptions, mysubscriptionsresponse.items = new LabelValue[subscriptions
                  .size()]);
            myresponse.enumSubscriptions = mysubscriptionsresponse;
          } else if ("webPurchaseModelResponse".equals(string)) {
            WebPurchaseModelResponse mywebpurchasemodelinfo = new WebPurchaseModelResponse();
            mywebpurchasemodelinfo.manageSubscriptionsUrl = readString("manageSubscriptionsUrl",
                null);
            Vector purchaseModels = null;
            do {
              if (!nextStartTag())
                break;
              if ("purchaseModel".equals(currentTag)) {
                PropertyEntry myowneditemprop = new PropertyEntry();
                myowneditemprop.key = readString("buyUrl", null);
                myowneditemprop.value = readString("cancelUrl", null);
                do {
                  if (!nextStartTag())
                    break;
                  if ("package".equals(currentTag)) {
                    ServiceInfo myservicestatus = parsePackage();
                    myowneditemprop.source = myservicestatus;
                  }
                  skipElement();
                } while (true);
                purchaseModels = append(purchaseModels, myowneditemprop);
              }
              skipElement();
            } while (true);
            if (purchaseModels != null)
              fillArray(purchaseModels, mywebpurchasemodelinfo.purchaseModels = new PropertyEntry[purchaseModels
                  .size()]);
            myresponse.webPurchaseModel = mywebpurchasemodelinfo;
          } else if ("trialApplicationConfigResponse".equals(string)) {
            TrialApplicationConfigResponse mytrialapplicationconfiginfo = new TrialApplicationConfigResponse();
            mytrialapplicationconfiginfo.purchaseUrl = readString("purchaseUrl", null);
            mytrialapplicationconfiginfo.userMessage = readString("userMessage", null);
            mytrialapplicationconfiginfo.expired = readBoolean("expired");
            myresponse.trialApplicationConfig = mytrialapplicationconfiginfo;
          } else if ("authorizationResponse".equals(string)) {
            NamedCode myauthorizationresponse = new NamedCode();
            myauthorizationresponse.name = readString("status", null);
            myauthorizationresponse.code = readInt("duration");
            myresponse.authorization = myauthorizationresponse;
          } else if ("networkBitrateResponse".equals(string)) {
            CountRef mynetworkbitrateresponse = new CountRef();
            mynetworkbitrateresponse.count = readInt("bitrate");
            myresponse.networkBitrate = mynetworkbitrateresponse;
          } else if ("roamingStatusResponse".equals(string)) {
            RoamingStatusResponse myroamingresponse = new RoamingStatusResponse();
            myroamingresponse.roaming = readBoolean("roaming");
            myresponse.roamingStatus = myroamingresponse;
          } else if ("proxyConfigResponse".equals(string)) {
            Item myproxyconfignfo = new Item();
            myproxyconfignfo.name = readString("proxyHost", null);
            myproxyconfignfo.value = readString("proxyAuthorization", null);
            myproxyconfignfo.index = readInt("failureRetryCount");
            myproxyconfignfo.count = readInt("failureRetryPeriod");
            myresponse.proxyConfig = myproxyconfignfo;
          } else if ("mediaSegmentResponse".equals(string)) {
            TrackGroup mychannelsegmentinfo = new TrackGroup();
            mychannelsegmentinfo.id = readInt("retryAfter");
            mychannelsegmentinfo.name = readString("segmentUnavailable", null);
            mychannelsegmentinfo.count = readInt("timeStampDuration");
            Vector mediaSegments = null;
            do {
              if (!nextStartTag())
                break;
              if ("segment".equals(currentTag)) {
                ServiceConfig mystreampartitioninfo = new ServiceConfig();
                mystreampartitioninfo.name = readString("segmentId", null);
                mystreampartitioninfo.enabled = readBoolean("finalSegment");
                mystreampartitioninfo.port = readInt("duration");
                mystreampartitioninfo.timeout = readInt("absoluteStartTime");
                mystreampartitioninfo.host = readString("contentId", null);
                Vector elements = null;
                do {
                  if (!nextStartTag())
                    break;
                  if ("element".equals(currentTag)) {
                    StreamWriter element = findElementType(streamElementClass);
                    element.write(this);
                    MediaInfo mystreamitem = (MediaInfo) element;
                    elements = append(elements, mystreamitem);
                  }
                  skipElement();
                } while (true);
                if (elements != null)
                  fillArray(elements, mystreampartitioninfo.entries = new MediaInfo[elements
                      .size()]);
                mediaSegments = append(mediaSegments, mystreampartitioninfo);
              }
              skipElement();
            } while (true);
            if (mediaSegments != null)
              fillArray(mediaSegments, mychannelsegmentinfo.tracks = new ServiceConfig[mediaSegments
                  .size()]);
            myresponse.mediaSegment = mychannelsegmentinfo;
          } else if ("subscribeResponse".equals(string)) {
            SubscribeResponse mysubscriptionupdateresponse = new SubscribeResponse();
            myresponse.subscribeResponse = mysubscriptionupdateresponse;
          } else if ("unsubscribeResponse".equals(string)) {
            UnsubscribeResponse mysubscriptionremovalresponse = new UnsubscribeResponse();
            myresponse.unsubscribeResponse = mysubscriptionremovalresponse;
          } else if ("packageDetailsResponse".equals(string)) {
            PackageDetailsResponse mypackagedetailsresponse = new PackageDetailsResponse();
            Vector packageMaps = null;
            do {
              if (!nextStartTag())
                break;
              if ("channelPackageMap".equals(currentTag)) {
                Bookmark mypackageholder = parsePackageInfo();
                packageMaps = append(packageMaps, mypackageholder);
              }
              skipElement();
            } while (true);
            if (packageMaps != null)
              fillArray(packageMaps, mypackagedetailsresponse.packages = new Bookmark[packageMaps
                  .size()]);
            myresponse.packageDetailsResponse = mypackagedetailsresponse;
          } else if ("packageInformationResponse".equals(string)) {
            ElementMarshaller mypackageinformationresponse = new ElementMarshaller();
            parsePackageInformation(mypackageinformationresponse);
            myresponse.packageInformationResponse = mypackageinformationresponse;
          } else if ("merchandiseItemPurchaseResponse".equals(string)) {
            Placeholder mymerchandiseitempurchaseresponse = new Placeholder();
            myresponse.merchandiseItemPurchaseResponse = mymerchandiseitempurchaseresponse;
          } else if ("radioMetadataResponse".equals(string)) {
            TransitionSpec myradiometadataresponse = new TransitionSpec();
            myradiometadataresponse.name = readString("contentId", null);
            do {
              if (!nextStartTag())
                break;
              string = currentTag;
              if ("songInfo".equals(string))
                myradiometadataresponse.handler = parseSongInfo();
              else if ("stationInfo".equals(string))
                myradiometadataresponse.layout = parseStationInfo();
              else if ("stationArt".equals(string))
                myradiometadataresponse.startEffect = parseDimensions();
              else if ("albumArt".equals(string))
                myradiometadataresponse.endEffect = parseDimensions();
              skipElement();
            } while (true);
            myresponse.radioMetadataResponse = myradiometadataresponse;
          } else if ("endSessionResponse".equals(string))
            myresponse.endSessionResponse = readText();
          else if ("exception".equals(string)) {
            RecordMeta myerrorresponse = parseErrorResponse();
            myresponse.exception = myerrorresponse;
          }
          skipElement();
        } while (true);
        responseVector = append(responseVector, myresponse);
      } else if ("exception".equals(string)) {
        RecordMeta myerrorresponse = parseErrorResponse();
        mobitalkresponse.error = myerrorresponse;
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, mobitalkresponse.properties = new KeyValue[vector.size()]);
    if (responseVector != null)
      fillArray(responseVector, mobitalkresponse.responses = new Response[responseVector.size()]);
    return mobitalkresponse;
  }

  private ByteSlice parseDimensions() throws IOException {
    ByteSlice dimensions = new ByteSlice();
    dimensions.offset = readInt("width");
    dimensions.length = readInt("height");
    dimensions.data = readBinary();
    return dimensions;
  }

  private ServerInfo parseBookmark() {
    ServerInfo mybookmark = new ServerInfo();
    mybookmark.code = readInt("id");
    mybookmark.version = readString("path", null);
    mybookmark.title = readString("name", null);
    mybookmark.token = readString("description", null);
    return mybookmark;
  }

  final MediaSlot parseTimedItem(MediaSlot mycolorprogramitem) throws IOException {
    mycolorprogramitem.duration = readInt("duration");
    mycolorprogramitem.startTime = readInt("startTime");
    mycolorprogramitem.mediaBasedStartTime = readInt("mediaBasedStartTime");
    mycolorprogramitem.clipId = readInt("clipId");
    mycolorprogramitem.channelIds = readString("channelIds", null);
    Vector vector = null;
    do {
      if (!nextStartTag())
        break;
      if ("offer".equals(currentTag)) {
        IconEntry myprogramitem = parseOffer();
        vector = append(vector, myprogramitem);
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, mycolorprogramitem.offers = new IconEntry[vector.size()]);
    return mycolorprogramitem;
  }

  final ChannelOffer parseChannelSelection(ChannelOffer mychannelselectionoffer)
      throws IOException {
    mychannelselectionoffer.id = readInt("id");
    mychannelselectionoffer.label = readString("label", null);
    mychannelselectionoffer.iconId = readInt("iconId");
    do {
      if (!nextStartTag())
        break;
      String string = currentTag;
      if ("channelPath".equals(string))
        mychannelselectionoffer.channelPath = readText();
      else if ("channelId".equals(string))
        mychannelselectionoffer.channelId = readNumber();
      skipElement();
    } while (true);
    return mychannelselectionoffer;
  }

  private Bookmark parsePackageInfo() {
    Bookmark myusersubscription = new Bookmark();
    myusersubscription.title = readString("packageName", null);
    myusersubscription.subtitle = readString("packageDisplayName", null);
    myusersubscription.url = readString("packageDescription", null);
    myusersubscription.hint = readString("idList", null);
    myusersubscription.size = readInt("previewChannelId");
    return myusersubscription;
  }

  private RecordMeta parseErrorResponse() {
    RecordMeta myerrorresponse = new RecordMeta();
    myerrorresponse.recordId = readInt("errorCode");
    myerrorresponse.key = readString("errorDetail", null);
    return myerrorresponse;
  }

  final en parseChannelItem(en mycolorstreamitem) throws IOException {
    mycolorstreamitem.duration = readInt("duration");
    mycolorstreamitem.startTime = readInt("startTime");
    mycolorstreamitem.mediaBasedStartTime = readInt("mediaBasedStartTime");
    mycolorstreamitem.clipId = readInt("clipId");
    mycolorstreamitem.channelIds = readString("channelIds", null);
    do {
      if (!nextStartTag())
        break;
      String string = currentTag;
      if ("text".equals(string))
        mycolorstreamitem.text = readText();
      else if ("iconId".equals(string))
        mycolorstreamitem.iconId = readNumber();
      else if ("version".equals(string))
        mycolorstreamitem.version = readText();
      skipElement();
    } while (true);
    return mycolorstreamitem;
  }

  final iz parseFolderEntry(iz mychannelfolderitem) throws IOException {
    mychannelfolderitem.id = readInt("id");
    mychannelfolderitem.label = readString("label", null);
    mychannelfolderitem.iconId = readInt("iconId");
    do {
      if (!nextStartTag())
        break;
      if ("folderPath".equals(currentTag))
        mychannelfolderitem.folderPath = readText();
      skipElement();
    } while (true);
    return mychannelfolderitem;
  }

  private DataRecord parseInputField() {
    DataRecord myinputfieldinfo = new DataRecord();
    myinputfieldinfo.name = readString("name", null);
    myinputfieldinfo.digits = readInt("digits");
    myinputfieldinfo.label = readString("label", null);
    myinputfieldinfo.format = readString("format", null);
    return myinputfieldinfo;
  }

  private ChannelInfo parseChannel() throws IOException {
    StreamWriter element = findElementType(lineupChannelClass);
    element.write(this);
    ChannelInfo mychannelitem = (ChannelInfo) element;
    return mychannelitem;
  }

  final ChannelInfo parseChannelDetails(ChannelInfo mychannelitem) {
    mychannelitem.id = readInt("id");
    mychannelitem.number = readInt("number");
    mychannelitem.description = readString("description", null);
    mychannelitem.name = readString("name", null);
    mychannelitem.callSign = readString("callSign", null);
    mychannelitem.iconId = readInt("iconId");
    mychannelitem.hasProgramData = readBoolean("hasProgramData");
    mychannelitem.premium = readBoolean("premium");
    mychannelitem.blackedOut = readBoolean("blackedOut");
    mychannelitem.onDemand = readBoolean("onDemand");
    mychannelitem.audioOnly = readBoolean("audioOnly");
    return mychannelitem;
  }

  final LineupDetailRequest parseLineupDetailRequest(LineupDetailRequest mylineupdetailrequest) {
    mylineupdetailrequest.guideType = readString("guideType", null);
    mylineupdetailrequest.userId = readString("userId", null);
    mylineupdetailrequest.headEndId = readString("headEndId", null);
    mylineupdetailrequest.mso = readString("mso", null);
    mylineupdetailrequest.viewId = readString("viewId", null);
    mylineupdetailrequest.folderId = readInt("folderId");
    mylineupdetailrequest.depth = readInt("depth");
    mylineupdetailrequest.ifModifiedSince = readInt("ifModifiedSince");
    mylineupdetailrequest.includeSubscribedChannelsOnly = readBoolean("includeSubscribedChannelsOnly");
    mylineupdetailrequest.doNotApplySubscriptions = readBoolean("doNotApplySubscriptions");
    mylineupdetailrequest.doNotIncludeChannelPackageMap = readBoolean("doNotIncludeChannelPackageMap");
    mylineupdetailrequest.idList = readString("idList", null);
    mylineupdetailrequest.timeStart = readInt("timeStart");
    mylineupdetailrequest.timeEnd = readInt("timeEnd");
    mylineupdetailrequest.includeNames = readBoolean("includeNames");
    mylineupdetailrequest.includeDescriptions = readBoolean("includeDescriptions");
    mylineupdetailrequest.includeContentUrls = readBoolean("includeContentUrls");
    mylineupdetailrequest.includeIconIds = readBoolean("includeIconIds");
    mylineupdetailrequest.includeChannelNumbers = readBoolean("includeChannelNumbers");
    mylineupdetailrequest.includeProgramData = readBoolean("includeProgramData");
    mylineupdetailrequest.includeRatings = readBoolean("includeRatings");
    mylineupdetailrequest.includeRelatedMediaUrls = readBoolean("includeRelatedMediaUrls");
    mylineupdetailrequest.includeCallSigns = readBoolean("includeCallSigns");
    mylineupdetailrequest.includeHasProgramDataFlags = readBoolean("includeHasProgramDataFlags");
    mylineupdetailrequest.includePremiumFlags = readBoolean("includePremiumFlags");
    mylineupdetailrequest.includeBlackedOutFlags = readBoolean("includeBlackedOutFlags");
    mylineupdetailrequest.includeOnDemandFlags = readBoolean("includeOnDemandFlags");
    mylineupdetailrequest.includeAudioOnlyFlags = readBoolean("includeAudioOnlyFlags");
    mylineupdetailrequest.includeExternalLineupAttributes = readBoolean("includeExternalLineupAttributes");
    mylineupdetailrequest.includeChapterizedContentFlags = readBoolean("includeChapterizedContentFlags");
    mylineupdetailrequest.includePackageIds = readBoolean("includePackageIds");
    return mylineupdetailrequest;
  }

  private LineupFolder parseFolder() throws IOException {
    StreamWriter element = findElementType(lineupFolderClass);
    element.write(this);
    LineupFolder mylineupfolder = (LineupFolder) element;
    return mylineupfolder;
  }

  final LineupFolder parseFolderDetails(LineupFolder mylineupfolder) throws IOException {
    mylineupfolder.id = readInt("id");
    mylineupfolder.number = readInt("number");
    mylineupfolder.description = readString("description", null);
    mylineupfolder.name = readString("name", null);
    mylineupfolder.callSign = readString("callSign", null);
    mylineupfolder.iconId = readInt("iconId");
    mylineupfolder.hasProgramData = readBoolean("hasProgramData");
    mylineupfolder.premium = readBoolean("premium");
    mylineupfolder.blackedOut = readBoolean("blackedOut");
    mylineupfolder.onDemand = readBoolean("onDemand");
    mylineupfolder.audioOnly = readBoolean("audioOnly");
    mylineupfolder.noChildren = readBoolean("noChildren");
    mylineupfolder.externalLineupUrl = readString("externalLineupUrl", null);
    mylineupfolder.externalLineupUrlType = readString("externalLineupUrlType", null);
    mylineupfolder.externalLineupNeedsZipCode = readBoolean("externalLineupNeedsZipCode");
    mylineupfolder.chapterizedContent = readBoolean("chapterizedContent");
    Vector vector = null;
    do {
      if (!nextStartTag())
        break;
      String string = currentTag;
      if ("channel".equals(string)) {
        ChannelInfo mychannelitem = parseChannel();
        vector = append(vector, LineupFolder.wrapChannel(mychannelitem));
      }
      if ("folder".equals(string)) {
        LineupFolder subFolder = parseFolder();
        vector = append(vector, LineupFolder.wrapFolder(subFolder));
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, mylineupfolder.children = new ListingEntry[vector.size()]);
    return mylineupfolder;
  }

  final GuideRequest parseGuideRequest(GuideRequest myguiderequest) {
    myguiderequest.guideType = readString("guideType", null);
    myguiderequest.userId = readString("userId", null);
    myguiderequest.headEndId = readString("headEndId", null);
    myguiderequest.mso = readString("mso", null);
    myguiderequest.viewId = readString("viewId", null);
    myguiderequest.folderId = readInt("folderId");
    myguiderequest.depth = readInt("depth");
    myguiderequest.ifModifiedSince = readInt("ifModifiedSince");
    myguiderequest.includeSubscribedChannelsOnly = readBoolean("includeSubscribedChannelsOnly");
    myguiderequest.doNotApplySubscriptions = readBoolean("doNotApplySubscriptions");
    myguiderequest.doNotIncludeChannelPackageMap = readBoolean("doNotIncludeChannelPackageMap");
    return myguiderequest;
  }

  final ej parseLineup(ej mylineup) throws IOException {
    mylineup.id = readInt("id");
    mylineup.number = readInt("number");
    mylineup.description = readString("description", null);
    mylineup.name = readString("name", null);
    mylineup.callSign = readString("callSign", null);
    mylineup.iconId = readInt("iconId");
    mylineup.hasProgramData = readBoolean("hasProgramData");
    mylineup.premium = readBoolean("premium");
    mylineup.blackedOut = readBoolean("blackedOut");
    mylineup.onDemand = readBoolean("onDemand");
    mylineup.audioOnly = readBoolean("audioOnly");
    mylineup.noChildren = readBoolean("noChildren");
    mylineup.externalLineupUrl = readString("externalLineupUrl", null);
    mylineup.externalLineupUrlType = readString("externalLineupUrlType", null);
    mylineup.externalLineupNeedsZipCode = readBoolean("externalLineupNeedsZipCode");
    mylineup.chapterizedContent = readBoolean("chapterizedContent");
    mylineup.flags = readInt("defaultChannelId");
    mylineup.count = readInt("serverTime");
    mylineup.enabled = readBoolean("modified");
    mylineup.offset = readInt("lastModifiedTime");
    Vector vector = null;
    Vector packageMaps = null;
    Vector children = null;
    do {
      if (!nextStartTag())
        break;
      String string = currentTag;
      if ("bookmark".equals(string)) {
        ServerInfo mybookmark = parseBookmark();
        vector = append(vector, mybookmark);
      } else if ("channelPackageMap".equals(string)) {
        Bookmark myusersubscription = parsePackageInfo();
        packageMaps = append(packageMaps, myusersubscription);
      } else if ("channel".equals(string)) {
        ChannelInfo mychannelitem = parseChannel();
        children = append(children, LineupFolder.wrapChannel(mychannelitem));
      } else if ("folder".equals(string)) {
        LineupFolder mylineupfolder = parseFolder();
        children = append(children, LineupFolder.wrapFolder(mylineupfolder));
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, mylineup.entries = new ServerInfo[vector.size()]);
    if (packageMaps != null)
      fillArray(packageMaps, mylineup.sections = new Bookmark[packageMaps.size()]);
    if (children != null)
      fillArray(children, mylineup.children = new ListingEntry[children.size()]);
    return mylineup;
  }

  private TreeNode parseFolderTree() throws IOException {
    TreeNode mylineupfolderitem = new TreeNode();
    mylineupfolderitem.id = readInt("id");
    mylineupfolderitem.children = readString("children", null);
    Vector vector = null;
    do {
      if (!nextStartTag())
        break;
      if ("folder".equals(currentTag)) {
        TreeNode myfoldertree = parseFolderTree();
        vector = append(vector, myfoldertree);
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, mylineupfolderitem.folders = new TreeNode[vector.size()]);
    return mylineupfolderitem;
  }

  final ProductInfo parseProduct(ProductInfo mymerchandiseitem) {
    mymerchandiseitem.identifier = readString("id", null);
    mymerchandiseitem.label = readString("label", null);
    mymerchandiseitem.iconId = readInt("iconId");
    mymerchandiseitem.storeFrontIconId = readInt("storeFrontIconId");
    mymerchandiseitem.price = readString("price", null);
    mymerchandiseitem.buyUrl = readString("buyUrl", null);
    mymerchandiseitem.productId = readString("productId", null);
    mymerchandiseitem.phoneId = readString("phoneId", null);
    return mymerchandiseitem;
  }

  final MerchandiseOffer parseOfferConfirm(MerchandiseOffer mymerchandiseoffer) throws IOException {
    mymerchandiseoffer.id = readInt("id");
    mymerchandiseoffer.label = readString("label", null);
    mymerchandiseoffer.iconId = readInt("iconId");
    mymerchandiseoffer.offerType = readString("confirmText", null);
    mymerchandiseoffer.vendorId = readString("vendorId", null);
    Vector vector = null;
    do {
      if (!nextStartTag())
        break;
      String string = currentTag;
      if ("message".equals(string))
        mymerchandiseoffer.message = readText();
      else if ("item".equals(string)) {
        StreamWriter element = findElementType(merchandiseItemClass);
        element.write(this);
        ProductInfo mymerchandiseitem = (ProductInfo) element;
        vector = append(vector, mymerchandiseitem);
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, mymerchandiseoffer.items = new ProductInfo[vector.size()]);
    return mymerchandiseoffer;
  }

  private IconEntry parseOffer() throws IOException {
    StreamWriter element = findElementType(offerClass);
    element.write(this);
    IconEntry myprogramitem = (IconEntry) element;
    return myprogramitem;
  }

  final IconEntry parseOfferBase(IconEntry myprogramitem) {
    myprogramitem.id = readInt("id");
    myprogramitem.label = readString("label", null);
    myprogramitem.iconId = readInt("iconId");
    return myprogramitem;
  }

  final hq parseProductSong(hq myringtone) throws IOException {
    myringtone.identifier = readString("id", null);
    myringtone.label = readString("label", null);
    myringtone.iconId = readInt("iconId");
    myringtone.storeFrontIconId = readInt("storeFrontIconId");
    myringtone.price = readString("price", null);
    myringtone.buyUrl = readString("buyUrl", null);
    myringtone.productId = readString("productId", null);
    myringtone.phoneId = readString("phoneId", null);
    do {
      if (!nextStartTag())
        break;
      if ("songInfo".equals(currentTag))
        myringtone.songInfo = parseSongInfo();
      skipElement();
    } while (true);
    return myringtone;
  }

  final Interaction parseScheduledEvent(Interaction myscheduledevent) {
    myscheduledevent.duration = readInt("duration");
    myscheduledevent.startTime = readInt("startTime");
    myscheduledevent.mediaBasedStartTime = readInt("mediaBasedStartTime");
    myscheduledevent.clipId = readInt("clipId");
    myscheduledevent.channelIds = readString("channelIds", null);
    return myscheduledevent;
  }

  final le parseSmsOffer(le mysmsoffer) throws IOException {
    mysmsoffer.id = readInt("id");
    mysmsoffer.label = readString("label", null);
    mysmsoffer.iconId = readInt("iconId");
    mysmsoffer.shortCode = readString("shortCode", null);
    mysmsoffer.confirmText = readString("confirmText", null);
    do {
      if (!nextStartTag())
        break;
      String string = currentTag;
      if ("input".equals(string))
        mysmsoffer.input = parseInputField();
      else if ("body".equals(string))
        mysmsoffer.body = parseMessageBody();
      skipElement();
    } while (true);
    return mysmsoffer;
  }

  private ServerConfig parseSongInfo() {
    ServerConfig mysonginfo = new ServerConfig();
    mysonginfo.artist = readString("artist", null);
    mysonginfo.album = readString("album", null);
    mysonginfo.title = readString("title", null);
    mysonginfo.fileFormat = readString("fileFormat", null);
    mysonginfo.bitRate = readString("bitRate", null);
    return mysonginfo;
  }

  final SongItem parseSongOffer(SongItem mysongofferitem) throws IOException {
    mysongofferitem.identifier = readString("id", null);
    mysongofferitem.label = readString("label", null);
    mysongofferitem.iconId = readInt("iconId");
    mysongofferitem.storeFrontIconId = readInt("storeFrontIconId");
    mysongofferitem.price = readString("price", null);
    mysongofferitem.buyUrl = readString("buyUrl", null);
    mysongofferitem.productId = readString("productId", null);
    mysongofferitem.phoneId = readString("phoneId", null);
    do {
      if (!nextStartTag())
        break;
      if ("songInfo".equals(currentTag))
        mysongofferitem.songInfo = parseSongInfo();
      skipElement();
    } while (true);
    return mysongofferitem;
  }

  private LabelHolder2 parseStationInfo() {
    LabelHolder2 mystationinfo = new LabelHolder2();
    mystationinfo.name = readString("description", null);
    return mystationinfo;
  }

  final MediaInfo parseContentItem(MediaInfo mystreamitem) {
    mystreamitem.contentUrl = readString("contentUrl", null);
    mystreamitem.timeStamp = readInt("timeStamp");
    mystreamitem.duration = readInt("duration");
    mystreamitem.type = readString("type", null);
    mystreamitem.size = readInt("size");
    mystreamitem.videoFrameRate = readString("videoFrameRate", null);
    mystreamitem.width = readInt("width");
    mystreamitem.height = readInt("height");
    return mystreamitem;
  }

  // Collects the text runs between <reference> elements along with the references themselves.
  private Bundle parseMessageBody() throws IOException {
    Bundle mybodyinfo = new Bundle();
    Vector vector = new Vector();
    Vector references = null;
    vector.addElement(readText());
    do {
      if (!nextStartTag())
        break;
      if ("reference".equals(currentTag)) {
        LabelHolder myreferenceobject = new LabelHolder();
        myreferenceobject.value = readString("name", null);
        references = append(references, myreferenceobject);
      }
      skipElement();
      vector.addElement(readText());
    } while (true);
    if (references != null)
      fillArray(references, mybodyinfo.entries = new LabelHolder[references.size()]);
    fillArray(vector, mybodyinfo.names = new String[vector.size()]);
    return mybodyinfo;
  }

  final WallpaperProduct parseWallpaper(WallpaperProduct mywallpaperproductitem) {
    mywallpaperproductitem.identifier = readString("id", null);
    mywallpaperproductitem.label = readString("label", null);
    mywallpaperproductitem.iconId = readInt("iconId");
    mywallpaperproductitem.storeFrontIconId = readInt("storeFrontIconId");
    mywallpaperproductitem.price = readString("price", null);
    mywallpaperproductitem.buyUrl = readString("buyUrl", null);
    mywallpaperproductitem.productId = readString("productId", null);
    mywallpaperproductitem.phoneId = readString("phoneId", null);
    return mywallpaperproductitem;
  }

  final WapOffer parseWapOffer(WapOffer mywapoffer) throws IOException {
    mywapoffer.id = readInt("id");
    mywapoffer.label = readString("label", null);
    mywapoffer.iconId = readInt("iconId");
    mywapoffer.confirmText = readString("confirmText", null);
    do {
      if (!nextStartTag())
        break;
      String string = currentTag;
      if ("input".equals(string))
        mywapoffer.input = parseInputField();
      else if ("url".equals(string))
        mywapoffer.url = parseMessageBody();
      skipElement();
    } while (true);
    return mywapoffer;
  }

  final ElementMarshaller parsePackageInformation(ElementMarshaller mypackageinformationresponse)
      throws IOException {
    Vector vector = null;
    do {
      if (!nextStartTag())
        break;
      if ("package".equals(currentTag)) {
        ServiceInfo myservicestatus = parsePackage();
        vector = append(vector, myservicestatus);
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, ((PackageElement) mypackageinformationresponse).properties = new ServiceInfo[vector
          .size()]);
    return mypackageinformationresponse;
  }

  final PackageElement parsePackageListBody(PackageElement mypackageses) throws IOException {
    Vector vector = null;
    do {
      if (!nextStartTag())
        break;
      if ("package".equals(currentTag)) {
        ServiceInfo myservicestatus = parsePackage();
        vector = append(vector, myservicestatus);
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, mypackageses.properties = new ServiceInfo[vector.size()]);
    return mypackageses;
  }

  private PackageElement parsePackageList() throws IOException {
    StreamWriter element = findElementType(packageListClass);
    element.write(this);
    PackageElement mysubscribedpackageses = (PackageElement) element;
    return mysubscribedpackageses;
  }

  private ServiceInfo parsePackage() {
    ServiceInfo myservicestatus = new ServiceInfo();
    myservicestatus.statusCode = readInt("id");
    myservicestatus.message = readString("name", null);
    myservicestatus.url = readString("displayName", null);
    myservicestatus.name = readString("description", null);
    myservicestatus.enabled = readBoolean("isBase");
    myservicestatus.count = readInt("previewChannelId");
    return myservicestatus;
  }

  final RadioSongAndStation parseContent(RadioSongAndStation myradiosongandstationproductitem) throws IOException {
    myradiosongandstationproductitem.contentUrl = readString("contentUrl", null);
    myradiosongandstationproductitem.timeStamp = readInt("timeStamp");
    myradiosongandstationproductitem.duration = readInt("duration");
    myradiosongandstationproductitem.type = readString("type", null);
    myradiosongandstationproductitem.size = readInt("size");
    myradiosongandstationproductitem.videoFrameRate = readString("videoFrameRate", null);
    myradiosongandstationproductitem.width = readInt("width");
    myradiosongandstationproductitem.height = readInt("height");
    do {
      if (!nextStartTag())
        break;
      String string = currentTag;
      if ("songInfo".equals(string))
        myradiosongandstationproductitem.songInfo = parseSongInfo();
      else if ("stationInfo".equals(string))
        myradiosongandstationproductitem.stationInfo = parseStationInfo();
      skipElement();
    } while (true);
    return myradiosongandstationproductitem;
  }

  // Picks the element class for the current tag, falling back to the given default class.
  private StreamWriter findElementType(Class type) {
    return (StreamWriter) lookup(elementTypes, type);
  }

  private static Class loadClass(String string) {
    try {
      return Class.forName(string);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
