/*
 * Turns an XML response document, read from an input stream, into a MobitalkResponse object tree
 * by pulling elements one at a time through the inherited XmlElementReader methods.
 * parseMobitalkResponse is the entry point: it walks the root's children and, for each response
 * child, switches on the child tag to build one typed result, handing shapes that repeat (offers,
 * packages, songs, folders) to helper methods. Every nested loop uses the same steps: read the
 * current element's attributes first, call nextStartTag until it returns false, handle the tags it
 * knows, and call skipElement after every child. Child objects are gathered in Vectors and copied
 * into typed arrays only when at least one was found. A static table maps schema type names to
 * element classes, and findElementType consults it for the element kinds that are filled through
 * StreamWriter.readFrom. The final non-private parse methods fill and return an instance handed to
 * them instead of creating one.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Declares no instance fields, so all reading position (the stream and currentTag) lives in
 * XmlElementReader. A parser therefore reads its document strictly in sequence, and each helper
 * below must be called while currentTag is the element that helper expects, because each helper
 * starts by reading that element's attributes.
 */
public final class MobitalkResponseParser extends XmlElementReader {

  /**
   * Hands the stream straight to XmlElementReader. The UnsupportedEncodingException has to be
   * declared here because the superclass constructor declares it, so any character decoding is set
   * up there.
   */
  public MobitalkResponseParser(InputStream istream) throws UnsupportedEncodingException {
    super(istream);
  }

  // Schema type names mapped to the classes that read them.
  private static final Hashtable elementTypes;

  /**
   * Each Class field below caches the class that one schema type name maps to, and the static
   * block fills these fields and elementTypes together. After initialization the only handles read
   * again are the defaults passed to findElementType: scheduledEventClass, streamElementClass,
   * offerClass, merchandiseItemClass, lineupChannelClass, lineupFolderClass and packageListClass.
   */
  private static Class callToActionClass;

  private static Class packageListClass;

  /**
   * Maps to ElementMarshaller, but the packageInformationResponse branch constructs
   * ElementMarshaller directly, so this handle only fills the table.
   */
  private static Class packageInformationResponseClass;

  private static Class merchandiseOfferClass;

  private static Class smsOfferClass;

  private static Class featureBannerAdClass;

  private static Class channelOfferClass;

  private static Class guideOfferClass;

  private static Class lineupDetailRequestClass;

  private static Class streamElementClass;

  private static Class merchandiseItemClass;

  /**
   * Maps to ej, but the lineupResponse branch builds its ej instance directly and fills it through
   * parseLineup, so this handle only fills the table.
   */
  private static Class lineupResponseClass;

  private static Class ringtoneClass;

  private static Class offerClass;

  private static Class wapOfferClass;

  private static Class radioSongAndStationInfoClass;

  private static Class wallpaperClass;

  /**
   * Default class for interaction elements inside an interactionSchedule. The object
   * findElementType returns for it is cast to Interaction, so whatever class the lookup picks must
   * be an Interaction.
   */
  private static Class scheduledEventClass;

  private static Class lineupChannelClass;

  private static Class lineupFolderClass;

  private static Class songClass;

  private static Class lineupRequestClass;

  static {
    // Each put also assigns its cache field as a side effect. All the fields are still null when
    // this block runs, so every conditional takes its first branch and stores the class literal,
    // and every handle is non-null once the class is initialized. The keys are schema type names;
    // putting a duplicate key would replace the earlier entry.
    elementTypes = new Hashtable();
    elementTypes.put("lineupDetailRequestType", lineupDetailRequestClass == null ? (lineupDetailRequestClass = LineupDetailRequest.class) : lineupDetailRequestClass);
    elementTypes.put("streamElementType", streamElementClass == null ? (streamElementClass = MediaInfo.class) : streamElementClass);
    elementTypes.put("guideOfferType", guideOfferClass == null ? (guideOfferClass = GuideOffer.class) : guideOfferClass);
    elementTypes.put("packageInformationResponseType", packageInformationResponseClass == null ? (packageInformationResponseClass = ElementMarshaller.class) : packageInformationResponseClass);
    elementTypes.put("merchandiseOfferType", merchandiseOfferClass == null ? (merchandiseOfferClass = MerchandiseOffer.class) : merchandiseOfferClass);
    elementTypes.put("callToActionType", callToActionClass == null ? (callToActionClass = MediaSlot.class) : callToActionClass);
    elementTypes.put("packageListType", packageListClass == null ? (packageListClass = PackageElement.class) : packageListClass);
    elementTypes.put("channelOfferType", channelOfferClass == null ? (channelOfferClass = ChannelOffer.class) : channelOfferClass);
    elementTypes.put("featureBannerAdType", featureBannerAdClass == null ? (featureBannerAdClass = FeatureBannerAd.class) : featureBannerAdClass);
    elementTypes.put("smsOfferType", smsOfferClass == null ? (smsOfferClass = SmsOffer.class) : smsOfferClass);
    elementTypes.put("merchandiseItemType", merchandiseItemClass == null ? (merchandiseItemClass = ProductInfo.class) : merchandiseItemClass);
    elementTypes.put("radioSongAndStationInfoType", radioSongAndStationInfoClass == null ? (radioSongAndStationInfoClass = RadioSongAndStation.class) : radioSongAndStationInfoClass);
    elementTypes.put("lineupResponseType", lineupResponseClass == null ? (lineupResponseClass = ej.class) : lineupResponseClass);
    elementTypes.put("songType", songClass == null ? (songClass = SongItem.class) : songClass);
    elementTypes.put("ringtoneType", ringtoneClass == null ? (ringtoneClass = Ringtone.class) : ringtoneClass);
    elementTypes.put("offerType", offerClass == null ? (offerClass = IconEntry.class) : offerClass);
    elementTypes.put("wapOfferType", wapOfferClass == null ? (wapOfferClass = WapOffer.class) : wapOfferClass);
    elementTypes.put("lineupFolderType", lineupFolderClass == null ? (lineupFolderClass = LineupFolder.class) : lineupFolderClass);
    elementTypes.put("wallpaperType", wallpaperClass == null ? (wallpaperClass = WallpaperProduct.class) : wallpaperClass);
    elementTypes.put("lineupChannelType", lineupChannelClass == null ? (lineupChannelClass = ChannelInfo.class) : lineupChannelClass);
    elementTypes.put("scheduledEventType", scheduledEventClass == null ? (scheduledEventClass = Interaction.class) : scheduledEventClass);
    elementTypes.put("lineupRequestType", lineupRequestClass == null ? (lineupRequestClass = GuideRequest.class) : lineupRequestClass);
  }

  /**
   * Returns null when there is no first start tag or it is not mobitalkResponse. Otherwise it
   * returns a MobitalkResponse, even when none of the root's children are recognised. The root
   * element's own attributes are never read.
   */
  public final MobitalkResponse parseMobitalkResponse() throws IOException {
    if (!nextStartTag() || !"mobitalkResponse".equals(currentTag))
      return null;
    MobitalkResponse mobitalkresponse = new MobitalkResponse();
    // Property pairs in document order. The Vector stays null when no property child appears, and
    // then properties is left unset rather than set to an empty array.
    Vector vector = null;
    // One Response for each response child, kept in document order.
    Vector responseVector = null;
    // Top-level loop over the root's children. It ends when nextStartTag returns false, which is
    // also the point where the method stops reading the stream.
    do {
      if (!nextStartTag())
        break;
      String string = currentTag;
      // sessionData comes from element text, not from an attribute. A second sessionData element
      // replaces the first one.
      if ("sessionData".equals(string))
        mobitalkresponse.sessionData = readText();
      else if ("property".equals(string)) {
        KeyValue property = new KeyValue();
        // Both values are attributes of the property element and default to null when absent.
        // Duplicate names are kept as separate entries; nothing is merged.
        property.key = readString("name", null);
        property.value = readString("value", null);
        vector = append(vector, property);
      } else if ("response".equals(string)) {
        // Each child of a response element fills exactly one field of this Response. If the same
        // child kind appears twice, the later one replaces the earlier, so only the last of each
        // kind survives.
        Response response = new Response();
        do {
          if (!nextStartTag())
            break;
          string = currentTag;
          // Attributes are read while the child is still the current element, before any
          // nextStartTag call moves the reader into its children.
          if ("startSessionResponse".equals(string)) {
            StartSessionResponse startSession = new StartSessionResponse();
            startSession.sessionId = readString("sessionId", null);
            response.startSession = startSession;
          } else if ("newAccountResponse".equals(string)) {
            NewAccountResponse newAccount = new NewAccountResponse();
            newAccount.userId = readString("userId", null);
            newAccount.vendorUserId = readString("vendorUserId", null);
            newAccount.customerId = readString("customerId", null);
            newAccount.vid = readString("vid", null);
            newAccount.initialPackageKey = readString("initialPackageKey", null);
            // isTrial is read as a boolean attribute and stored in trial.
            newAccount.trial = readBoolean("isTrial");
            response.newAccount = newAccount;
          } else if ("interactionScheduleResponse".equals(string)) {
            MediaBatch interactionSchedule = new MediaBatch();
            // Defaults to "0", so a missing attribute parses as 0L. The literal "unbounded"
            // becomes Long.MAX_VALUE, a value such as "1500" becomes 1500L, and any other
            // non-numeric text throws NumberFormatException, which ends the whole parse.
            String serverTime = readString("serverTimeMillis", "0");
            interactionSchedule.timestampMillis = (serverTime.equals("unbounded") ? Long.MAX_VALUE
                : Long.parseLong(serverTime));
            Vector schedules = null;
            do {
              if (!nextStartTag())
                break;
              if ("interactionSchedule".equals(currentTag)) {
                ItemListHolder channelSchedule = new ItemListHolder();
                // checkBackIn is an attribute of the interactionSchedule element, so it is read
                // before that element's interaction children are visited.
                channelSchedule.checkBackIn = readInt("checkBackIn");
                Vector interactions = null;
                do {
                  if (!nextStartTag())
                    break;
                  if ("interaction".equals(currentTag)) {
                    // The class comes from findElementType with Interaction as the fallback,
                    // readFrom fills the object from this reader, and the cast then requires an
                    // Interaction. If the mapped class is anything else, a ClassCastException is
                    // thrown.
                    StreamWriter element = findElementType(scheduledEventClass);
                    element.readFrom(this);
                    Interaction interaction = (Interaction) element;
                    interactions = append(interactions, interaction);
                  }
                  // skipElement runs for every child, matched or not. Unknown children are passed
                  // over, and the loop resumes at the next sibling once a matched child has been
                  // read.
                  skipElement();
                } while (true);
                // Arrays are created only when something was collected. An interactionSchedule
                // with no interaction children leaves entries untouched.
                if (interactions != null)
                  fillArray(interactions, channelSchedule.entries = new Interaction[interactions
                      .size()]);
                // Every interactionSchedule element produces a holder, even one with no
                // interactions, so the items count equals the number of schedule elements seen.
                schedules = append(schedules, channelSchedule);
              }
              skipElement();
            } while (true);
            if (schedules != null)
              fillArray(schedules, interactionSchedule.items = new ItemListHolder[schedules.size()]);
            response.interactionSchedule = interactionSchedule;
          } else if ("interactionResponse".equals(string)) {
            EntryHolder interactionResponse = new EntryHolder();
            Vector offers = null;
            do {
              if (!nextStartTag())
                break;
              if ("offer".equals(currentTag)) {
                // Offers go through parseOffer, so the element class is chosen by findElementType
                // with IconEntry as the default.
                IconEntry myprogramitem = parseOffer();
                offers = append(offers, myprogramitem);
              }
              skipElement();
            } while (true);
            if (offers != null)
              fillArray(offers, interactionResponse.entries = new IconEntry[offers
                  .size()]);
            response.interactionResponse = interactionResponse;
          } else if ("graphicsStreamResponse".equals(string)) {
            SegmentArrayHolder mygraphicsresponse = new SegmentArrayHolder();
            Vector segments = null;
            do {
              if (!nextStartTag())
                break;
              if ("segment".equals(currentTag)) {
                Segment segment = new Segment();
                // The three numeric attributes belong to the segment element and must be read
                // before descending into its art descriptions.
                segment.channelId = readInt("channelId");
                segment.sequenceNumber = readInt("sequenceNumber");
                segment.duration = readInt("duration");
                do {
                  if (!nextStartTag())
                    break;
                  string = currentTag;
                  if ("albumArtDescription".equals(string)) {
                    AlbumArtDescription albumArtDescription = new AlbumArtDescription();
                    do {
                      if (!nextStartTag())
                        break;
                      string = currentTag;
                      // songInfo and albumArt may come in any order. If either repeats, the later
                      // one replaces the earlier.
                      if ("songInfo".equals(string))
                        albumArtDescription.songInfo = parseSongInfo();
                      else if ("albumArt".equals(string))
                        albumArtDescription.albumArt = parseDimensions();
                      skipElement();
                    } while (true);
                    // A segment with no albumArtDescription keeps albumArt unset; with two of
                    // them, the later replaces the earlier.
                    segment.albumArt = albumArtDescription;
                  } else if ("stationArtDescription".equals(string)) {
                    Holder stationArtDescription = new Holder();
                    do {
                      if (!nextStartTag())
                        break;
                      string = currentTag;
                      if ("stationInfo".equals(string))
                        stationArtDescription.stationInfo = parseStationInfo();
                      else if ("stationArt".equals(string))
                        stationArtDescription.stationArt = parseDimensions();
                      skipElement();
                    } while (true);
                    segment.stationArt = stationArtDescription;
                  }
                  skipElement();
                } while (true);
                // A segment is appended even when it has neither art description, so the segments
                // array mirrors the segment elements one for one.
                segments = append(segments, segment);
              }
              skipElement();
            } while (true);
            if (segments != null)
              fillArray(segments, mygraphicsresponse.segments = new Segment[segments.size()]);
            response.graphicsStream = mygraphicsresponse;
          } else if ("iconResponse".equals(string)) {
            IconResponse iconResponse = new IconResponse();
            Vector icons = null;
            do {
              if (!nextStartTag())
                break;
              if ("icon".equals(currentTag)) {
                Icon icon = new Icon();
                icon.id = readInt("iconId");
                icon.version = readInt("version");
                // The icon bytes come from the element content through readBinary, after the two
                // attributes have been taken from the start tag.
                icon.data = readBinary();
                icons = append(icons, icon);
              }
              skipElement();
            } while (true);
            if (icons != null)
              fillArray(icons, iconResponse.icons = new Icon[icons.size()]);
            response.iconResponse = iconResponse;
          } else if ("lineupResponse".equals(string)) {
            // Built directly and filled by parseLineup, bypassing findElementType, so the
            // lineupResponseType entry in elementTypes has no effect on this branch.
            ej mylineup = new ej();
            parseLineup(mylineup);
            response.lineupResponse = mylineup;
          } else if ("lineupStructureResponse".equals(string)) {
            FmList lineupStructure = new FmList();
            Vector folders = null;
            do {
              if (!nextStartTag())
                break;
              if ("folder".equals(currentTag)) {
                // parseFolderTree reads the whole nested folder subtree by recursion before this
                // loop moves on to the next top-level folder.
                TreeNode subtree = parseFolderTree();
                folders = append(folders, subtree);
              }
              skipElement();
            } while (true);
            if (folders != null)
              fillArray(folders, lineupStructure.items = new TreeNode[folders.size()]);
            response.lineupStructure = lineupStructure;
          } else if ("lineupDetailResponse".equals(string)) {
            ArrayHolder lineupDetailResponse = new ArrayHolder();
            Vector details = null;
            do {
              if (!nextStartTag())
                break;
              if ("lineupDetail".equals(currentTag)) {
                // All of these scalar fields are attributes of lineupDetail. The two lists that
                // follow come from its contentUrl and program children.
                ScreenConfig lineupDetail = new ScreenConfig();
                lineupDetail.id = readInt("id");
                lineupDetail.name = readString("name", null);
                lineupDetail.description = readString("description", null);
                lineupDetail.number = readInt("number");
                lineupDetail.callSign = readString("callSign", null);
                lineupDetail.iconId = readInt("iconId");
                lineupDetail.premium = readBoolean("premium");
                lineupDetail.duration = readInt("duration");
                lineupDetail.averageUserRating = readString("averageUserRating", null);
                lineupDetail.relatedMediaUrl = readString("relatedMediaUrl", null);
                lineupDetail.isBookmarkable = readBoolean("isBookmarkable");
                lineupDetail.isLocationBased = readBoolean("isLocationBased");
                lineupDetail.blackedOut = readBoolean("blackedOut");
                lineupDetail.onDemand = readBoolean("onDemand");
                lineupDetail.audioOnly = readBoolean("audioOnly");
                lineupDetail.hasProgramData = readBoolean("hasProgramData");
                lineupDetail.externalLineupUrl = readString("externalLineupUrl", null);
                lineupDetail.externalLineupUrlType = readString("externalLineupUrlType", null);
                lineupDetail.externalLineupNeedsZipCode = readBoolean("externalLineupNeedsZipCode");
                lineupDetail.chapterizedContent = readBoolean("chapterizedContent");
                lineupDetail.packageIds = readString("packageIds", null);
                Vector contentUrls = null;
                Vector programs = null;
                do {
                  if (!nextStartTag())
                    break;
                  string = currentTag;
                  if ("contentUrl".equals(string)) {
                    Summary contentUrl = new Summary();
                    // bitRate and lifetime are integer attributes; url stays null when absent.
                    contentUrl.bitRate = readInt("bitRate");
                    contentUrl.url = readString("url", null);
                    contentUrl.lifetime = readInt("lifetime");
                    contentUrls = append(contentUrls, contentUrl);
                  } else if ("program".equals(string)) {
                    // Program values come from child element text, not from attributes, and land
                    // in MediaMetadata fields whose names differ from the tags. startTime and
                    // duration go through readNumber into width and height, averageUserRating goes
                    // into url, isRepeat into mimeType, programId into language and seriesId into
                    // codec. Code that reads programs has to follow this mapping.
                    MediaMetadata program = new MediaMetadata();
                    do {
                      if (!nextStartTag())
                        break;
                      string = currentTag;
                      if ("name".equals(string))
                        program.title = readText();
                      else if ("description".equals(string))
                        program.subtitle = readText();
                      else if ("startTime".equals(string))
                        program.width = readNumber();
                      else if ("duration".equals(string))
                        program.height = readNumber();
                      else if ("averageUserRating".equals(string))
                        program.url = readText();
                      else if ("isRepeat".equals(string))
                        program.mimeType = readText();
                      else if ("programId".equals(string))
                        program.language = readText();
                      else if ("seriesId".equals(string))
                        program.codec = readText();
                      skipElement();
                    } while (true);
                    programs = append(programs, program);
                  }
                  skipElement();
                } while (true);
                // contentUrls and programs are built on their own. If either kind is absent, its
                // array stays unset while the other may still be filled.
                if (contentUrls != null)
                  fillArray(contentUrls, lineupDetail.contentUrls = new Summary[contentUrls.size()]);
                if (programs != null)
                  fillArray(programs, lineupDetail.programs = new MediaMetadata[programs
                      .size()]);
                // Each lineupDetail is appended after its children are consumed, so details stays
                // in document order.
                details = append(details, lineupDetail);
              }
              skipElement();
            } while (true);
            if (details != null)
              fillArray(details, lineupDetailResponse.configs = new ScreenConfig[details
                  .size()]);
            response.lineupDetail = lineupDetailResponse;
          } else if ("listBookmarksResponse".equals(string)) {
            ItemsHolder listBookmarks = new ItemsHolder();
            Vector bookmarks = null;
            do {
              if (!nextStartTag())
                break;
              if ("bookmark".equals(currentTag)) {
                // parseBookmark reads only attributes. The skipElement below passes over any
                // content inside the bookmark element.
                ServerInfo bookmark = parseBookmark();
                bookmarks = append(bookmarks, bookmark);
              }
              skipElement();
            } while (true);
            if (bookmarks != null)
              fillArray(bookmarks, listBookmarks.bookmarks = new ServerInfo[bookmarks
                  .size()]);
            response.listBookmarks = listBookmarks;
          } else if ("listSubscriptionsResponse".equals(string)) {
            // Goes through parsePackageList, so the object's class comes from findElementType with
            // PackageElement as the default.
            PackageElement listSubscriptions = parsePackageList();
            response.listSubscriptions = listSubscriptions;
          } else if ("updateSubscriptionsResponse".equals(string)) {
            PackageElementHolder updateSubscriptions = new PackageElementHolder();
            do {
              if (!nextStartTag())
                break;
              // Only unknownPackages children are read. If several appear, the last one replaces
              // the earlier.
              if ("unknownPackages".equals(currentTag)) {
                PackageElement unknownPackages = parsePackageList();
                updateSubscriptions.element = unknownPackages;
              }
              skipElement();
            } while (true);
            response.updateSubscriptions = updateSubscriptions;
          } else if ("smsServiceConfigResponse".equals(string)) {
            // The mapping here is message to name, shortCode to value, serverSupported to enabled
            // and serverEnabled to readOnly. The displayText child's text goes into label.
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
            response.smsServiceConfig = mysmsserviceinfo;
          } else if ("smsRegistrationResponse".equals(string))
            response.smsRegistrationResponse = readText();
          else if ("locationServiceConfigResponse".equals(string)) {
            // The integer interval attribute goes into priority, the userOpted attribute is kept
            // as a string in label, and the displayText child's text goes into description.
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
            response.locationServiceConfig = mylocationservice;
          } else if ("locationCheckAgreementResponse".equals(string))
            response.locationCheckAgreement = readText();
          else if ("upgradeServiceResponse".equals(string)) {
            // upgrade goes into enabled and force into visible, while the url and description
            // strings go into title and subtitle. No children are read.
            MediaFlags myupgradeinfo = new MediaFlags();
            myupgradeinfo.enabled = readBoolean("upgrade");
            myupgradeinfo.visible = readBoolean("force");
            myupgradeinfo.title = readString("url", null);
            myupgradeinfo.subtitle = readString("description", null);
            response.upgradeService = myupgradeinfo;
          } else if ("findResourceResponse".equals(string)) {
            StringTriple myresourceobject = new StringTriple();
            // name is an attribute, while plaintext and url are child elements whose text goes
            // into text and url.
            myresourceobject.name = readString("name", null);
            do {
              if (!nextStartTag())
                break;
              string = currentTag;
              if ("plaintext".equals(string))
                myresourceobject.text = readText();
              else if ("url".equals(string))
                myresourceobject.url = readText();
              skipElement();
            } while (true);
            response.findResource = myresourceobject;
          } else if ("licenseConfigResponse".equals(string)) {
            FlagText licenseConfig = new FlagText();
            // acceptanceRequired goes into enabled, and the displayText child's text goes into
            // text.
            licenseConfig.enabled = readBoolean("acceptanceRequired");
            do {
              if (!nextStartTag())
                break;
              if ("displayText".equals(currentTag))
                licenseConfig.text = readText();
              skipElement();
            } while (true);
            response.licenseConfig = licenseConfig;
          } else if ("licenseAcceptanceResponse".equals(string))
            response.licenseAcceptance = readText();
          else if ("breakTimerConfigResponse".equals(string)) {
            Size mystalltimerinfo = new Size();
            // Both warning and shutdown are integer attributes. The element's children, if any,
            // are skipped by the trailing skipElement.
            mystalltimerinfo.warning = readInt("warning");
            mystalltimerinfo.shutdown = readInt("shutdown");
            response.breakTimerConfig = mystalltimerinfo;
          } else if ("enumSubscriptionsResponse".equals(string)) {
            ItemList enumSubscriptions = new ItemList();
            Vector subscriptions = null;
            do {
              if (!nextStartTag())
                break;
              if ("subscription".equals(currentTag)) {
                LabelValue subscription = new LabelValue();
                // For each subscription, packageName goes into label and purpose into value.
                subscription.label = readString("packageName", null);
                subscription.value = readString("purpose", null);
                subscriptions = append(subscriptions, subscription);
              }
              skipElement();
            } while (true);
            if (subscriptions != null)
              fillArray(subscriptions, enumSubscriptions.items = new LabelValue[subscriptions
                  .size()]);
            response.enumSubscriptions = enumSubscriptions;
          } else if ("webPurchaseModelResponse".equals(string)) {
            WebPurchaseModelResponse mywebpurchasemodelinfo = new WebPurchaseModelResponse();
            mywebpurchasemodelinfo.manageSubscriptionsUrl = readString("manageSubscriptionsUrl",
                null);
            Vector purchaseModels = null;
            do {
              if (!nextStartTag())
                break;
              if ("purchaseModel".equals(currentTag)) {
                PropertyEntry purchaseModel = new PropertyEntry();
                // buyUrl is stored as key and cancelUrl as value. A package child is parsed into
                // source; if several appear, the last one wins.
                purchaseModel.key = readString("buyUrl", null);
                purchaseModel.value = readString("cancelUrl", null);
                do {
                  if (!nextStartTag())
                    break;
                  if ("package".equals(currentTag)) {
                    ServiceInfo packageEntry = parsePackage();
                    purchaseModel.source = packageEntry;
                  }
                  skipElement();
                } while (true);
                purchaseModels = append(purchaseModels, purchaseModel);
              }
              skipElement();
            } while (true);
            if (purchaseModels != null)
              fillArray(purchaseModels, mywebpurchasemodelinfo.purchaseModels = new PropertyEntry[purchaseModels
                  .size()]);
            response.webPurchaseModel = mywebpurchasemodelinfo;
          } else if ("trialApplicationConfigResponse".equals(string)) {
            TrialApplicationConfigResponse mytrialapplicationconfiginfo = new TrialApplicationConfigResponse();
            mytrialapplicationconfiginfo.purchaseUrl = readString("purchaseUrl", null);
            mytrialapplicationconfiginfo.userMessage = readString("userMessage", null);
            mytrialapplicationconfiginfo.expired = readBoolean("expired");
            response.trialApplicationConfig = mytrialapplicationconfiginfo;
          } else if ("authorizationResponse".equals(string)) {
            NamedCode authorization = new NamedCode();
            // The status string goes into name, and the integer duration attribute goes into code.
            authorization.name = readString("status", null);
            authorization.code = readInt("duration");
            response.authorization = authorization;
          } else if ("networkBitrateResponse".equals(string)) {
            CountRef networkBitrate = new CountRef();
            // The bitrate attribute is stored as an int in count.
            networkBitrate.count = readInt("bitrate");
            response.networkBitrate = networkBitrate;
          } else if ("roamingStatusResponse".equals(string)) {
            RoamingStatusResponse roamingStatus = new RoamingStatusResponse();
            roamingStatus.roaming = readBoolean("roaming");
            response.roamingStatus = roamingStatus;
          } else if ("proxyConfigResponse".equals(string)) {
            Item proxyConfig = new Item();
            // All four proxy values are attributes. The two retry settings are read as ints.
            proxyConfig.proxyHost = readString("proxyHost", null);
            proxyConfig.proxyAuthorization = readString("proxyAuthorization", null);
            proxyConfig.failureRetryCount = readInt("failureRetryCount");
            proxyConfig.failureRetryPeriod = readInt("failureRetryPeriod");
            response.proxyConfig = proxyConfig;
          } else if ("mediaSegmentResponse".equals(string)) {
            TrackGroup mediaSegment = new TrackGroup();
            // These response-level attributes are read before the segment children are visited,
            // because reading them later would reach the children's attributes instead.
            mediaSegment.retryAfter = readInt("retryAfter");
            mediaSegment.segmentUnavailable = readString("segmentUnavailable", null);
            mediaSegment.timeStampDuration = readInt("timeStampDuration");
            Vector mediaSegments = null;
            do {
              if (!nextStartTag())
                break;
              if ("segment".equals(currentTag)) {
                // A distinct segment shape from the graphicsStream branch, even though the tag
                // name is the same: here each segment holds stream elements, not art descriptions.
                ServiceConfig segment = new ServiceConfig();
                segment.segmentId = readString("segmentId", null);
                segment.finalSegment = readBoolean("finalSegment");
                segment.duration = readInt("duration");
                segment.absoluteStartTime = readInt("absoluteStartTime");
                segment.contentId = readString("contentId", null);
                Vector elements = null;
                do {
                  if (!nextStartTag())
                    break;
                  if ("element".equals(currentTag)) {
                    // Stream elements are built through findElementType with MediaInfo as the
                    // default, and the cast requires the result to be a MediaInfo.
                    StreamWriter element = findElementType(streamElementClass);
                    element.readFrom(this);
                    MediaInfo mystreamitem = (MediaInfo) element;
                    elements = append(elements, mystreamitem);
                  }
                  skipElement();
                } while (true);
                if (elements != null)
                  fillArray(elements, segment.elements = new MediaInfo[elements
                      .size()]);
                mediaSegments = append(mediaSegments, segment);
              }
              skipElement();
            } while (true);
            if (mediaSegments != null)
              fillArray(mediaSegments, mediaSegment.segments = new ServiceConfig[mediaSegments
                  .size()]);
            response.mediaSegment = mediaSegment;
          } else if ("subscribeResponse".equals(string)) {
            // No attributes or children are read for subscribeResponse. The empty object only
            // records that the element was present, and the trailing skipElement passes over its
            // content.
            SubscribeResponse mysubscriptionupdateresponse = new SubscribeResponse();
            response.subscribeResponse = mysubscriptionupdateresponse;
          } else if ("unsubscribeResponse".equals(string)) {
            // unsubscribeResponse is handled the same way as subscribeResponse: presence alone is
            // recorded.
            UnsubscribeResponse mysubscriptionremovalresponse = new UnsubscribeResponse();
            response.unsubscribeResponse = mysubscriptionremovalresponse;
          } else if ("packageDetailsResponse".equals(string)) {
            PackageDetailsResponse mypackagedetailsresponse = new PackageDetailsResponse();
            Vector packageMaps = null;
            do {
              if (!nextStartTag())
                break;
              if ("channelPackageMap".equals(currentTag)) {
                // parsePackageInfo reads attributes only, and each channelPackageMap becomes one
                // Bookmark in document order.
                Bookmark packageMap = parsePackageInfo();
                packageMaps = append(packageMaps, packageMap);
              }
              skipElement();
            } while (true);
            if (packageMaps != null)
              fillArray(packageMaps, mypackagedetailsresponse.packages = new Bookmark[packageMaps
                  .size()]);
            response.packageDetailsResponse = mypackagedetailsresponse;
          } else if ("packageInformationResponse".equals(string)) {
            // Constructed directly rather than through findElementType, and then filled with its
            // package children by parsePackageInformation.
            ElementMarshaller mypackageinformationresponse = new ElementMarshaller();
            parsePackageInformation(mypackageinformationresponse);
            response.packageInformationResponse = mypackageinformationresponse;
          } else if ("merchandiseItemPurchaseResponse".equals(string)) {
            MerchandiseItemPurchaseResponse mymerchandiseitempurchaseresponse = new MerchandiseItemPurchaseResponse();
            // Presence-only, like subscribeResponse. Nothing inside this element is read.
            response.merchandiseItemPurchaseResponse = mymerchandiseitempurchaseresponse;
          } else if ("radioMetadataResponse".equals(string)) {
            TransitionSpec myradiometadataresponse = new TransitionSpec();
            // contentId is the only attribute read. The four children may come in any order, and
            // the later of any repeated one wins.
            myradiometadataresponse.contentId = readString("contentId", null);
            do {
              if (!nextStartTag())
                break;
              string = currentTag;
              if ("songInfo".equals(string))
                myradiometadataresponse.songInfo = parseSongInfo();
              else if ("stationInfo".equals(string))
                myradiometadataresponse.stationInfo = parseStationInfo();
              else if ("stationArt".equals(string))
                myradiometadataresponse.stationArt = parseDimensions();
              else if ("albumArt".equals(string))
                myradiometadataresponse.albumArt = parseDimensions();
              skipElement();
            } while (true);
            response.radioMetadataResponse = myradiometadataresponse;
          } else if ("endSessionResponse".equals(string))
            response.endSessionResponse = readText();
          else if ("exception".equals(string)) {
            // An exception inside a response is stored on that Response. A root-level exception
            // goes into mobitalkresponse.error instead.
            RecordMeta error = parseErrorResponse();
            response.exception = error;
          }
          // Passes over the rest of the current response child, handled or not, before the next
          // child kind is examined.
          skipElement();
        } while (true);
        // The Response is appended even when none of its children were recognised, so responses
        // matches the count of response elements.
        responseVector = append(responseVector, response);
      } else if ("exception".equals(string)) {
        RecordMeta error = parseErrorResponse();
        // If the root holds several exception elements, only the last one remains in error.
        mobitalkresponse.error = error;
      }
      skipElement();
    } while (true);
    // properties and responses stay unset when no matching child appeared; they are not set to
    // empty arrays.
    if (vector != null)
      fillArray(vector, mobitalkresponse.properties = new KeyValue[vector.size()]);
    if (responseVector != null)
      fillArray(responseVector, mobitalkresponse.responses = new Response[responseVector.size()]);
    return mobitalkresponse;
  }

  /**
   * Used for both albumArt and stationArt. The width and height attributes are read first, then
   * the binary payload from the element content.
   */
  private ByteSlice parseDimensions() throws IOException {
    ByteSlice dimensions = new ByteSlice();
    dimensions.width = readInt("width");
    dimensions.height = readInt("height");
    dimensions.data = readBinary();
    return dimensions;
  }

  /**
   * Reads only the four attributes and does not move the reader. Each caller calls skipElement
   * afterwards to pass over the element.
   */
  private ServerInfo parseBookmark() {
    ServerInfo bookmark = new ServerInfo();
    bookmark.id = readInt("id");
    bookmark.path = readString("path", null);
    bookmark.name = readString("name", null);
    bookmark.description = readString("description", null);
    return bookmark;
  }

  /**
   * Fills the given MediaSlot in place and returns the same instance. The five shared timing
   * attributes are read first, then any offer children go through parseOffer in document order.
   * offers stays unset when no offer child is present.
   */
  final MediaSlot parseTimedItem(MediaSlot callToAction) throws IOException {
    callToAction.duration = readInt("duration");
    callToAction.startTime = readInt("startTime");
    callToAction.mediaBasedStartTime = readInt("mediaBasedStartTime");
    callToAction.clipId = readInt("clipId");
    callToAction.channelIds = readString("channelIds", null);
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
      fillArray(vector, callToAction.offers = new IconEntry[vector.size()]);
    return callToAction;
  }

  /**
   * Attributes id, label and iconId come first. channelPath is taken as text and channelId through
   * readNumber, both from child elements, and a repeated child replaces the earlier value.
   */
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

  /**
   * Attributes map to fields of other names: packageName to title, packageDisplayName to subtitle,
   * packageDescription to url, and idList to hint. The integer previewChannelId goes into size.
   */
  private Bookmark parsePackageInfo() {
    Bookmark packageMap = new Bookmark();
    packageMap.title = readString("packageName", null);
    packageMap.subtitle = readString("packageDisplayName", null);
    packageMap.url = readString("packageDescription", null);
    packageMap.hint = readString("idList", null);
    packageMap.size = readInt("previewChannelId");
    return packageMap;
  }

  /**
   * errorCode is read as an int and errorDetail as a string defaulting to null. No children are
   * read.
   */
  private RecordMeta parseErrorResponse() {
    RecordMeta error = new RecordMeta();
    error.errorCode = readInt("errorCode");
    error.errorDetail = readString("errorDetail", null);
    return error;
  }

  /**
   * Reads the same five timing attributes as parseTimedItem. It then takes the text, iconId
   * (through readNumber) and version values from child elements rather than attributes.
   */
  final FeatureBannerAd parseChannelItem(FeatureBannerAd bannerAd) throws IOException {
    bannerAd.duration = readInt("duration");
    bannerAd.startTime = readInt("startTime");
    bannerAd.mediaBasedStartTime = readInt("mediaBasedStartTime");
    bannerAd.clipId = readInt("clipId");
    bannerAd.channelIds = readString("channelIds", null);
    do {
      if (!nextStartTag())
        break;
      String string = currentTag;
      if ("text".equals(string))
        bannerAd.text = readText();
      else if ("iconId".equals(string))
        bannerAd.iconId = readNumber();
      else if ("version".equals(string))
        bannerAd.version = readText();
      skipElement();
    } while (true);
    return bannerAd;
  }

  /**
   * Only the folderPath child is read. If it repeats, the last text wins.
   */
  final GuideOffer parseFolderEntry(GuideOffer mychannelfolderitem) throws IOException {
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

  /**
   * name, label and format are strings and digits is an int, all read from attributes of the input
   * element.
   */
  private DataRecord parseInputField() {
    DataRecord myinputfieldinfo = new DataRecord();
    myinputfieldinfo.name = readString("name", null);
    myinputfieldinfo.digits = readInt("digits");
    myinputfieldinfo.label = readString("label", null);
    myinputfieldinfo.format = readString("format", null);
    return myinputfieldinfo;
  }

  /**
   * The class is chosen through findElementType with ChannelInfo as the default, and the cast
   * requires a ChannelInfo.
   */
  private ChannelInfo parseChannel() throws IOException {
    StreamWriter element = findElementType(lineupChannelClass);
    element.readFrom(this);
    ChannelInfo mychannelitem = (ChannelInfo) element;
    return mychannelitem;
  }

  /**
   * Attribute-only fill with no child loop, so the reader stays on the channel element. Its
   * caller's skipElement then passes over the element.
   */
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

  /**
   * Attribute-only. The first eleven attributes match parseGuideRequest; they are followed by
   * idList, the time window and the include flags.
   */
  final LineupDetailRequest parseLineupDetailRequest(LineupDetailRequest lineupDetailRequest) {
    lineupDetailRequest.guideType = readString("guideType", null);
    lineupDetailRequest.userId = readString("userId", null);
    lineupDetailRequest.headEndId = readString("headEndId", null);
    lineupDetailRequest.mso = readString("mso", null);
    lineupDetailRequest.viewId = readString("viewId", null);
    lineupDetailRequest.folderId = readInt("folderId");
    lineupDetailRequest.depth = readInt("depth");
    lineupDetailRequest.ifModifiedSince = readInt("ifModifiedSince");
    lineupDetailRequest.includeSubscribedChannelsOnly = readBoolean("includeSubscribedChannelsOnly");
    lineupDetailRequest.doNotApplySubscriptions = readBoolean("doNotApplySubscriptions");
    lineupDetailRequest.doNotIncludeChannelPackageMap = readBoolean("doNotIncludeChannelPackageMap");
    lineupDetailRequest.idList = readString("idList", null);
    lineupDetailRequest.timeStart = readInt("timeStart");
    lineupDetailRequest.timeEnd = readInt("timeEnd");
    lineupDetailRequest.includeNames = readBoolean("includeNames");
    lineupDetailRequest.includeDescriptions = readBoolean("includeDescriptions");
    lineupDetailRequest.includeContentUrls = readBoolean("includeContentUrls");
    lineupDetailRequest.includeIconIds = readBoolean("includeIconIds");
    lineupDetailRequest.includeChannelNumbers = readBoolean("includeChannelNumbers");
    lineupDetailRequest.includeProgramData = readBoolean("includeProgramData");
    lineupDetailRequest.includeRatings = readBoolean("includeRatings");
    lineupDetailRequest.includeRelatedMediaUrls = readBoolean("includeRelatedMediaUrls");
    lineupDetailRequest.includeCallSigns = readBoolean("includeCallSigns");
    lineupDetailRequest.includeHasProgramDataFlags = readBoolean("includeHasProgramDataFlags");
    lineupDetailRequest.includePremiumFlags = readBoolean("includePremiumFlags");
    lineupDetailRequest.includeBlackedOutFlags = readBoolean("includeBlackedOutFlags");
    lineupDetailRequest.includeOnDemandFlags = readBoolean("includeOnDemandFlags");
    lineupDetailRequest.includeAudioOnlyFlags = readBoolean("includeAudioOnlyFlags");
    lineupDetailRequest.includeExternalLineupAttributes = readBoolean("includeExternalLineupAttributes");
    lineupDetailRequest.includeChapterizedContentFlags = readBoolean("includeChapterizedContentFlags");
    lineupDetailRequest.includePackageIds = readBoolean("includePackageIds");
    return lineupDetailRequest;
  }

  /**
   * The class is chosen through findElementType with LineupFolder as the default. The cast
   * requires the result to be a LineupFolder.
   */
  private LineupFolder parseFolder() throws IOException {
    StreamWriter element = findElementType(lineupFolderClass);
    element.readFrom(this);
    LineupFolder mylineupfolder = (LineupFolder) element;
    return mylineupfolder;
  }

  /**
   * Fills the folder's attributes, then collects channel and folder children into a single
   * ListingEntry array in document order. Each child is wrapped by LineupFolder.wrapChannel or
   * wrapFolder so the array can hold both kinds; for example, channel, folder, channel gives three
   * entries in that order.
   */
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
      // A tag can match only one of the two checks, so using a separate if here gives the same
      // result as else-if.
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

  /**
   * Reads only the guide-type, identity and subscription attributes, and no children.
   */
  final GuideRequest parseGuideRequest(GuideRequest lineupRequest) {
    lineupRequest.guideType = readString("guideType", null);
    lineupRequest.userId = readString("userId", null);
    lineupRequest.headEndId = readString("headEndId", null);
    lineupRequest.mso = readString("mso", null);
    lineupRequest.viewId = readString("viewId", null);
    lineupRequest.folderId = readInt("folderId");
    lineupRequest.depth = readInt("depth");
    lineupRequest.ifModifiedSince = readInt("ifModifiedSince");
    lineupRequest.includeSubscribedChannelsOnly = readBoolean("includeSubscribedChannelsOnly");
    lineupRequest.doNotApplySubscriptions = readBoolean("doNotApplySubscriptions");
    lineupRequest.doNotIncludeChannelPackageMap = readBoolean("doNotIncludeChannelPackageMap");
    return lineupRequest;
  }

  /**
   * Reads the same attributes as parseFolderDetails plus defaultChannelId, serverTime, modified
   * and lastModifiedTime. Bookmarks, channel package maps (stored in sections) and mixed channel
   * or folder children are then gathered into three separate arrays, each left unset when empty.
   */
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
    mylineup.defaultChannelId = readInt("defaultChannelId");
    mylineup.serverTime = readInt("serverTime");
    mylineup.modified = readBoolean("modified");
    mylineup.lastModifiedTime = readInt("lastModifiedTime");
    Vector vector = null;
    Vector packageMaps = null;
    Vector children = null;
    do {
      if (!nextStartTag())
        break;
      String string = currentTag;
      if ("bookmark".equals(string)) {
        ServerInfo bookmark = parseBookmark();
        vector = append(vector, bookmark);
      } else if ("channelPackageMap".equals(string)) {
        Bookmark packageMap = parsePackageInfo();
        packageMaps = append(packageMaps, packageMap);
      } else if ("channel".equals(string)) {
        ChannelInfo mychannelitem = parseChannel();
        // Channels and folders share the children Vector, so their relative document order is
        // kept.
        children = append(children, LineupFolder.wrapChannel(mychannelitem));
      } else if ("folder".equals(string)) {
        LineupFolder mylineupfolder = parseFolder();
        children = append(children, LineupFolder.wrapFolder(mylineupfolder));
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, mylineup.bookmarks = new ServerInfo[vector.size()]);
    if (packageMaps != null)
      fillArray(packageMaps, mylineup.sections = new Bookmark[packageMaps.size()]);
    if (children != null)
      fillArray(children, mylineup.children = new ListingEntry[children.size()]);
    return mylineup;
  }

  /**
   * Reads id and the children attribute (kept as a string), then recurses into each nested folder.
   * Call depth therefore grows with folder nesting depth, and leaf folders leave folders unset.
   */
  private TreeNode parseFolderTree() throws IOException {
    TreeNode mylineupfolderitem = new TreeNode();
    mylineupfolderitem.id = readInt("id");
    mylineupfolderitem.children = readString("children", null);
    Vector vector = null;
    do {
      if (!nextStartTag())
        break;
      if ("folder".equals(currentTag)) {
        TreeNode subtree = parseFolderTree();
        vector = append(vector, subtree);
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, mylineupfolderitem.folders = new TreeNode[vector.size()]);
    return mylineupfolderitem;
  }

  /**
   * Reads the same eight attributes as parseProductSong, parseSongOffer and parseWallpaper. The id
   * attribute is stored as the string identifier, not as an int.
   */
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

  /**
   * confirmText is stored in offerType. message comes from child text, and item children are built
   * through findElementType with ProductInfo as the default, in document order.
   */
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
        element.readFrom(this);
        ProductInfo mymerchandiseitem = (ProductInfo) element;
        vector = append(vector, mymerchandiseitem);
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, mymerchandiseoffer.items = new ProductInfo[vector.size()]);
    return mymerchandiseoffer;
  }

  /**
   * Shared by offer-reading code in this class; the class is picked through findElementType with
   * IconEntry as the default.
   */
  private IconEntry parseOffer() throws IOException {
    StreamWriter element = findElementType(offerClass);
    element.readFrom(this);
    IconEntry myprogramitem = (IconEntry) element;
    return myprogramitem;
  }

  /**
   * Reads only id, label and iconId, and leaves the reader on the offer element.
   */
  final IconEntry parseOfferBase(IconEntry myprogramitem) {
    myprogramitem.id = readInt("id");
    myprogramitem.label = readString("label", null);
    myprogramitem.iconId = readInt("iconId");
    return myprogramitem;
  }

  /**
   * The eight product attributes come first, then an optional songInfo child. If songInfo repeats,
   * the last one is kept.
   */
  final Ringtone parseProductSong(Ringtone myringtone) throws IOException {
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

  /**
   * Reads the same five timing attributes as parseTimedItem but no children, so the reader stays
   * on the element for the caller to skip.
   */
  final Interaction parseScheduledEvent(Interaction scheduledEvent) {
    scheduledEvent.duration = readInt("duration");
    scheduledEvent.startTime = readInt("startTime");
    scheduledEvent.mediaBasedStartTime = readInt("mediaBasedStartTime");
    scheduledEvent.clipId = readInt("clipId");
    scheduledEvent.channelIds = readString("channelIds", null);
    return scheduledEvent;
  }

  /**
   * Attributes come first. The input child goes through parseInputField and the body child through
   * parseMessageBody; the later of any repeated child wins.
   */
  final SmsOffer parseSmsOffer(SmsOffer mysmsoffer) throws IOException {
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

  /**
   * All five song attributes are kept as strings, including bitRate, and default to null.
   */
  private ServerConfig parseSongInfo() {
    ServerConfig songInfo = new ServerConfig();
    songInfo.artist = readString("artist", null);
    songInfo.album = readString("album", null);
    songInfo.title = readString("title", null);
    songInfo.fileFormat = readString("fileFormat", null);
    songInfo.bitRate = readString("bitRate", null);
    return songInfo;
  }

  /**
   * Same steps as parseProductSong: the eight product attributes, then an optional songInfo child.
   */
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

  /**
   * Only the description attribute is read.
   */
  private StationInfo parseStationInfo() {
    StationInfo mystationinfo = new StationInfo();
    mystationinfo.description = readString("description", null);
    return mystationinfo;
  }

  /**
   * Attribute-only fill. timeStamp, duration, size, width and height are ints, and videoFrameRate
   * stays a string.
   */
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
    Bundle body = new Bundle();
    Vector vector = new Vector();
    Vector references = null;
    // The first text run is read before any child is visited, so names always holds at least one
    // entry.
    vector.addElement(readText());
    do {
      if (!nextStartTag())
        break;
      if ("reference".equals(currentTag)) {
        LabelHolder reference = new LabelHolder();
        reference.value = readString("name", null);
        references = append(references, reference);
      }
      skipElement();
      // Another text run is read after every child, reference or not. For example, a body with two
      // reference children yields three names entries and two entries.
      vector.addElement(readText());
    } while (true);
    if (references != null)
      fillArray(references, body.entries = new LabelHolder[references.size()]);
    // Unlike the other arrays in this class, names is always assigned, because vector is created
    // up front and never empty.
    fillArray(vector, body.names = new String[vector.size()]);
    return body;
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

  /**
   * The url child is parsed with parseMessageBody, so a URL can mix text runs with references just
   * as an SMS body can.
   */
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

  /**
   * Collects package children in document order. The array is assigned through the PackageElement
   * view of the given object and is left unset when no package child appears.
   */
  final ElementMarshaller parsePackageInformation(ElementMarshaller mypackageinformationresponse)
      throws IOException {
    Vector vector = null;
    do {
      if (!nextStartTag())
        break;
      if ("package".equals(currentTag)) {
        ServiceInfo packageEntry = parsePackage();
        vector = append(vector, packageEntry);
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, ((PackageElement) mypackageinformationresponse).properties = new ServiceInfo[vector
          .size()]);
    return mypackageinformationresponse;
  }

  /**
   * Same loop as parsePackageInformation, but for a PackageElement passed in directly.
   */
  final PackageElement parsePackageListBody(PackageElement packageList) throws IOException {
    Vector vector = null;
    do {
      if (!nextStartTag())
        break;
      if ("package".equals(currentTag)) {
        ServiceInfo packageEntry = parsePackage();
        vector = append(vector, packageEntry);
      }
      skipElement();
    } while (true);
    if (vector != null)
      fillArray(vector, packageList.properties = new ServiceInfo[vector.size()]);
    return packageList;
  }

  /**
   * The class is picked through findElementType with PackageElement as the default, and the cast
   * requires a PackageElement.
   */
  private PackageElement parsePackageList() throws IOException {
    StreamWriter element = findElementType(packageListClass);
    element.readFrom(this);
    PackageElement listSubscriptions = (PackageElement) element;
    return listSubscriptions;
  }

  /**
   * Fields are filled under other names: id goes into statusCode, name into message, displayName
   * into url and description into name. isBase goes into enabled and previewChannelId into count.
   */
  private ServiceInfo parsePackage() {
    ServiceInfo packageEntry = new ServiceInfo();
    packageEntry.statusCode = readInt("id");
    packageEntry.message = readString("name", null);
    packageEntry.url = readString("displayName", null);
    packageEntry.name = readString("description", null);
    packageEntry.enabled = readBoolean("isBase");
    packageEntry.count = readInt("previewChannelId");
    return packageEntry;
  }

  /**
   * Reads the same eight attributes as parseContentItem, then optional songInfo and stationInfo
   * children. A repeated child replaces the earlier value.
   */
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
    // The result of lookup is cast to StreamWriter, so the chosen class must yield a StreamWriter
    // or a ClassCastException is thrown. Callers then cast again to their concrete type.
    return (StreamWriter) lookup(elementTypes, type);
  }
}
