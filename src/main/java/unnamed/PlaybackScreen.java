package unnamed;

public final class PlaybackScreen extends StreamingPlayer {
    private int headerHeight;
    private LayoutPanel headerBar;

    private int bottomBarHeight;
    private LayoutPanel separator;

    private int infoHeight;

    private boolean attached;

    public PlaybackScreen(
            BaseController controller,
            InputManager screen,
            LazyImage firstImage,
            LazyImage secondImage,
            ChannelScreen scrollingScreen,
            AppController app,
            RequestQueue queue,
            RequestQueue queue2,
            ThemeResources theme,
            boolean shouldShowError,
            TextRenderer textRenderer,
            TextRenderer secondTextRenderer) {
        super(controller, screen, firstImage, secondImage, scrollingScreen, app, queue, queue2,
                theme, shouldShowError, textRenderer, secondTextRenderer);
    }

    protected final void setupStream(ThemeResources theme) {
        LayoutPanel group = getScreenPanel();

        contentGroup = new LayoutPanel();

        headerBar = new LayoutPanel();
        TextRenderer font = FontFactory.create(AppConfig.fontChannelInfo, null);
        progressBar = new ButtonItem(theme, font);
        progressBar.setKeyHandler((KeyHandler)this);
        headerBar.addChild(progressBar);
        contentGroup.addChild(headerBar);

        separator = new LayoutPanel();
        separator.setAnchor(0, 0);
        contentGroup.addChild(separator);

        controlGroup = new KeepAliveKeyHandler(this);
        contentGroup.addChild(controlGroup);

        addBackground();

        currentView = buildLoadingView();
        viewState = 0;

        group.addChild(currentView);
        group.addChild(contentGroup);
    }

    protected final void addBackground() {
        LazyImage bg = CachedImage.load("activitybg.png", 0);
        LazyImage metaBg = CachedImage.load("playback_BG_MetaData_small.png", 0);

        headerBar.setBackground(metaBg, 4, 16);
        headerHeight = metaBg.getHeight();
        headerBar.setAnchor(1000, metaBg.getHeight());

        progressBar.setAnchor(-1, AppConfig.channelInfoHeight);

        controlGroup.setImage(bg);
        bottomBarHeight = bg.getHeight();
        controlGroup.setAnchor(1000, bg.getHeight());

        if (AppConfig.volumeEnabled) {
            LazyImage volumeBg = CachedImage.load("volumeBG.png", 0);
            volumeBar = new VolumeBar(volumeBg, CachedImage.load("volumeFG.png", 0));
            volumeBar.setAlignment(9);
        }
    }

    protected final void setupOfferView(ThemeResources theme) {

        interactiveOffer = new LockedControl(theme);
        interactiveOffer.listener = this;
        interactiveOffer.highlightEnabled = false;
        interactiveOffer.reset();
        interactiveOffer.scrollWrap = false;
    }

    private LayoutPanel createSongInfoBar() {
        LayoutPanel root = new LayoutPanel();

        LazyImage bg = CachedImage.load("background_songinfo.png", 0);

        root.setBackground(bg, 4, 16);
        root.setAnchor(1000, bg.getHeight());

        return root;
    }

    private LayoutPanel createTrackRows(String albumName) {
        LayoutPanel container = createSongInfoBar();

        if (albumName != null) {
            if (AppConfig.songInfoMarginTop > 0) {
                container.addChild(new ChannelSession(AppConfig.songInfoMarginTop));
            }

            ScrollingText scrollingTrack = new ScrollingText(albumName, textStyle);
            scrollingTrack.setAnchor(1000, 2000);
            scrollingTrack.setOffset(0);
            container.addChild(scrollingTrack);
        } else {
            ScrollingText labelAlbum = new ScrollingText(Texts.albumLabel,
                    secondaryStyle);
            labelAlbum.setAnchor(1000, secondaryStyle.getHeight());
            labelAlbum.setOffset(0);

            TextLabel valueAlbum = new TextLabel(0);
            valueAlbum.setFont(textStyle);
            valueAlbum.setTextAlignment(0);
            valueAlbum.setAnchor(1000, textStyle.getHeight());

            if ((channelName != null) && (channelName.length() > 0)) {
                valueAlbum.setText(channelName);
            } else {
                valueAlbum.setText(Texts.noValue);
            }

            ScrollingText labelTitle = new ScrollingText(Texts.titleLabel,
                    secondaryStyle);
            labelTitle.setAnchor(1000, secondaryStyle.getHeight());
            labelTitle.setOffset(0);

            TextLabel valueTitle = new TextLabel(0);
            valueTitle.setFont(textStyle);
            valueTitle.setTextAlignment(0);
            valueTitle.setAnchor(1000, textStyle.getHeight());

            if ((channelDescription != null) && (channelDescription.length() > 0)) {
                valueTitle.setText(channelDescription);
            } else {
                valueTitle.setText(Texts.noValue);
            }

            ScrollingText labelArtist = new ScrollingText(Texts.artistLabel,
                    secondaryStyle);
            labelArtist.setAnchor(1000, secondaryStyle.getHeight());
            labelArtist.setOffset(0);

            TextLabel valueArtist = new TextLabel(0);
            valueArtist.setFont(textStyle);
            valueArtist.setTextAlignment(0);
            valueArtist.setAnchor(1000, textStyle.getHeight());

            if ((channelSubtitle != null) && (channelSubtitle.length() > 0)) {
                valueArtist.setText(channelSubtitle);
            } else {
                valueArtist.setText(Texts.noValue);
            }

            if (AppConfig.songInfoMarginTop > 0) {
                container.addChild(new ChannelSession(AppConfig.songInfoMarginTop));
            }

            if (isWideScreen()) {
                int albumWidth = secondaryStyle.stringWidth(Texts.albumLabel + " ");
                int titleWidth = secondaryStyle.stringWidth(Texts.titleLabel + " ");
                int artistWidth = secondaryStyle.stringWidth(Texts.artistLabel + " ");

                int maxLabelWidth = Math.max(albumWidth, Math.max(titleWidth, artistWidth));
                int valueWidth = (screen.getWidth() - maxLabelWidth)
                        - AppConfig.smallMargin;

                int labelHeight = secondaryStyle.getHeight();
                int valueHeight = textStyle.getHeight();

                labelAlbum.setAnchor(maxLabelWidth, labelHeight);
                labelTitle.setAnchor(maxLabelWidth, labelHeight);
                labelArtist.setAnchor(maxLabelWidth, labelHeight);

                valueAlbum.setAnchor(valueWidth, valueHeight);
                valueTitle.setAnchor(valueWidth, valueHeight);
                valueArtist.setAnchor(valueWidth, valueHeight);

                LabelValuePair rowAlbum = new LabelValuePair(
                        new Widget[] {labelAlbum, valueAlbum}, false);
                LabelValuePair rowTitle = new LabelValuePair(
                        new Widget[] {labelTitle, valueTitle}, false);
                LabelValuePair rowArtist = new LabelValuePair(
                        new Widget[] {labelArtist, valueArtist}, false);

                container.addChild(rowAlbum);
                container.addChild(rowTitle);
                container.addChild(rowArtist);
            } else {
                container.addChild(labelAlbum);
                container.addChild(valueAlbum);

                container.addChild(labelTitle);
                container.addChild(valueTitle);

                container.addChild(labelArtist);
                container.addChild(valueArtist);
            }
        }

        infoHeight = container.getCursorY();

        return container;
    }

    protected final LayoutPanel buildLoadingView() {
        LayoutPanel root = new LayoutPanel();

        LazyImage splash = CachedImage.load("Splash.png", 0);
        root.setBackground(splash, 1, 2);

        ChannelSession spacer = new ChannelSession(AppConfig.videoHeight);

        root.addChild(spacer);

        int offset = headerBar.getCursorY() + controlGroup.getCursorY();

        int itemHeight;

        if (separator != null) {
            separator.setAnchor(0, 0);

            if (interactiveOffer != null) {
                ThemeResources skin = interactiveOffer.getTheme();
                itemHeight = skin.rowHeight;

                int diff = offset % itemHeight;

                // Pad with the song info bar so the content ends on a whole offer row
                if (diff > itemHeight / 2) {
                    int h0 = itemHeight - diff;

                    LayoutPanel infoBar = createSongInfoBar();

                    replaceSeparator(infoBar);
                    separator.setAnchor(1000, h0);
                }
            }

            offset += separator.getCursorY();
        }

        contentGroup.setAnchor(1000, offset);
        spacer.setAnchor(1000, getScreenPanel().height - offset);

        root.setAnchor(1000, spacer.getCursorY());

        int videoX = Math.max(0, (screen.getWidth() - AppConfig.videoWidth) / 2);
        int videoY = Math.max(0, getContentTop()
                + ((root.getCursorY() - AppConfig.videoHeight) / 2));

        screen.setVideoArea(videoX, videoY, AppConfig.videoWidth, AppConfig.videoHeight);

        if (isWideScreen()) {
            rootPanel.setItemAlignment(AppConfig.menuRowMusic);
        } else {
            rootPanel.setItemAlignment(AppConfig.menuNumberRows);
        }

        return root;
    }

    protected final LayoutPanel buildAlbumView() {
        LayoutPanel root = new LayoutPanel();

        LayoutPanel artRow = new LayoutPanel();
        artRow.setOrientation(2);

        LazyImage bg = CachedImage.load("playback_BG_SmAlbum.png", 0);
        artRow.setBackground(bg, 1, 2);

        iconViews = new AlignedImage[2];
        iconBitmaps = new LazyImage[2];

        for (int i = 0; i < 2; i++) {
            iconBitmaps[i] = null;

            iconViews[i] = new AlignedImage(iconBitmaps[i]);
            artRow.addChild(iconViews[i]);

            if (i != 1) {
                ChannelSession gap = new ChannelSession(1);
                gap.setInsets(8, 1);
                artRow.addChild(gap);
            }
        }

        LazyImage source = smallArtwork;
        MediaState channel = null;

        if (source == null) {
            channel = getSelectedChannel();

            if (channel != null) {

                source = new CachedImage2(channel.getImageUrl(), null, root);

                if (source.getImage() == null) {
                    source = CachedImage.load("albumArtSmall.png", 0);
                }
            }
        }

        AlignedImage artView = new AlignedImage(source);
        artView.setAlignment(36);
        artRow.addChild(artView);

        LayoutPanel trackRows = createTrackRows(null);
        replaceSeparator(trackRows);

        int totalHeight = headerBar.getCursorY() + separator.getCursorY()
                + controlGroup.getCursorY();
        contentGroup.setAnchor(1000, totalHeight);

        int remaining = getScreenPanel().height - totalHeight;
        artRow.setAnchor(1000, remaining);

        root.setAnchor(1000, artRow.getCursorY());
        root.addChild(artRow);

        if (isWideScreen()) {
            rootPanel.setItemAlignment(AppConfig.menuRowOther);
        } else {
            rootPanel.setItemAlignment(AppConfig.menuNumberRows);
        }

        return root;
    }

    protected final LayoutPanel buildArtworkView() {
        LayoutPanel root = new LayoutPanel();

        LayoutPanel bodyWrapper = new LayoutPanel();
        bodyWrapper.setOrientation(2);

        LazyImage bg = CachedImage.load("playback_BG_LrgAlbum.png", 0);
        bodyWrapper.setBackground(bg, 4, 16);
        bodyWrapper.setAnchor(1000, bg.getHeight());

        LazyImage source = largeImage;

        MediaState channel = null;
        channel = getPlayingChannel();

        if (channel == null) {
            channel = getSelectedChannel();
        }

        if ((source == null) && (channel != null)) {

            source = new CachedImage2(channel.getImageUrl(), null, root);

            if (source.getImage() == null) {
                source = CachedImage.load("albumArtSmall.png", 0);
            }
        }

        AlignedImage artView = new AlignedImage(source);
        artView.setAlignment(36);
        bodyWrapper.addChild(artView);

        root.setAnchor(1000, bodyWrapper.getCursorY());
        root.addChild(bodyWrapper);

        if (separator != null) {
            LayoutPanel infoBar = createSongInfoBar();
            infoBar.setAnchor(1000, -1);

            replaceSeparator(infoBar);
            controlGroup.setAnchor(1000, bottomBarHeight);
        }

        return root;
    }

    private void replaceSeparator(LayoutPanel fillView) {
        contentGroup.replaceChild(separator, fillView);
        separator = fillView;
        controlGroup.invalidate();
    }

    protected final LayoutPanel buildTextOnlyView() {
        String trackLabel = null;

        MediaState channel = getSelectedChannel();
        trackLabel = channel.getSubtitle();

        LayoutPanel root = new LayoutPanel();

        LayoutPanel artRow = new LayoutPanel();
        artRow.setOrientation(2);

        LazyImage bg = CachedImage.load("playback_BG_SmAlbum.png", 0);
        artRow.setBackground(bg, 1, 2);

        LazyImage source = smallArtwork;
        channel = null;

        if (source == null) {
            channel = getSelectedChannel();

            if (channel != null) {

                source = new CachedImage2(channel.getImageUrl(), null, root);

                if (source.getImage() == null) {
                    source = CachedImage.load("albumArtSmall.png", 0);
                }
            }
        }

        AlignedImage artView = new AlignedImage(source);
        artView.setAlignment(36);
        artRow.addChild(artView);

        LayoutPanel trackRows = createTrackRows(trackLabel);
        replaceSeparator(trackRows);

        int offset = headerBar.getCursorY() + separator.getCursorY()
                + controlGroup.getCursorY();

        contentGroup.setAnchor(1000, offset);
        artRow.setAnchor(1000, getScreenPanel().height - offset);

        root.setAnchor(1000, artRow.getCursorY());
        root.addChild(artRow);

        return root;
    }

    protected final LayoutPanel buildLargeArtView() {
        LayoutPanel root = new LayoutPanel();

        LayoutPanel artRow = new LayoutPanel();
        artRow.setOrientation(2);

        LazyImage bg = CachedImage.load("playback_BG_SmAlbum.png", 0);
        artRow.setBackground(bg, 4, 16);
        artRow.setAnchor(1000, bg.getHeight());

        LazyImage source = largeArtwork;
        MediaState channel = null;

        if (source == null) {
            channel = getSelectedChannel();

            if (channel != null) {
                source = new CachedImage2(channel.getImageUrl(), null, root);
            }
        }

        AlignedImage artView = new AlignedImage(source);
        artView.setAlignment(36);
        artRow.addChild(artView);

        LayoutPanel trackRows = new LayoutPanel();

        LazyImage trackBg = CachedImage.load("background_songinfo.png", 0);
        trackRows.setBackground(trackBg, 4, 16);
        trackRows.setAnchor(1000, trackBg.getHeight());

        if (AppConfig.songInfoMarginTop > 0) {
            trackRows.addChild(new ChannelSession(
                    AppConfig.songInfoMarginTop));
        }

        ScrollingText scrollingTrack = new ScrollingText(
                artworkUrl, textStyle);
        scrollingTrack.setAnchor(1000, 2000);
        scrollingTrack.setOffset(0);
        trackRows.addChild(scrollingTrack);

        replaceSeparator(trackRows);

        root.addChild(artRow);

        return root;
    }

    public final void showCurrentOffer() {
        if (!attached) {
            addLayer();

            if (interactiveOffer != null) {
                if ((viewState == 1) || (viewState == 3)) {
                    ThemeResources skin = interactiveOffer.getTheme();

                    int rowCount = AppConfig.numberOfRowsInMiniGuide;

                    int offerHeight = rowCount * skin.rowHeight;

                    int y = infoHeight - (offerHeight - bottomBarHeight);

                    separator.setAnchor(1000, y);
                    interactiveOffer.setAnchor(1000, offerHeight);
                } else {
                    if (headerBar != null) {
                        headerBar.setAnchor(0, 0);
                        separator.setAnchor(0, 0);

                        int offerHeight = bottomBarHeight + infoHeight
                                + headerHeight;

                        interactiveOffer.setAnchor(1000, offerHeight);
                    } else {
                        interactiveOffer.setAnchor(1000, -1);
                    }
                }

                controlGroup.setAnchor(0, 0);

                if (FeatureFlags.removeInteractivityOnMiniguide) {
                    removeInteractivityOffers();
                }

                if (channelList != null) {
                    int selectedIndex = channelList.indexOf(selectedChannel);
                    int time = (int)(System.currentTimeMillis() / 1000);
                    interactiveOffer.populate(channelList, selectedIndex, time);
                }

                contentGroup.addChild(interactiveOffer);

                interactiveOffer.activate();
                attached = true;
            }
        }
    }

    public final void hideOffer() {
        if (interactiveOffer != null) {
            interactiveOffer.setAnchor(0, 0);
            interactiveOffer.deactivate();

            if (playing) {
                removeLayer();
            }

            headerBar.setAnchor(1000, headerHeight);
            controlGroup.setAnchor(1000, bottomBarHeight);
            separator.setAnchor(1000, infoHeight);

            contentGroup.removeChild(interactiveOffer);

            attached = false;
            refreshView();
        }
    }

    protected final void refreshView() {
        if (isOfferFocused()) {
            return;
        }

        super.refreshView();
    }
}
