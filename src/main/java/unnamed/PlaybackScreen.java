/*
 * Lays out the playback screen as two children of the content panel: a swappable view made by one
 * of the build…View methods, and contentGroup, which stacks headerBar, a middle slot named by the
 * separator field, and the controlGroup bottom bar. The middle slot starts as an empty panel and
 * is swapped through replaceSeparator for song info panels, so separator always names the panel
 * that sits there now. addBackground records headerHeight and bottomBarHeight, and createTrackRows
 * records infoHeight; showMiniGuide and hideMiniGuide reuse these to resize the three parts around
 * the mini guide. buildLayout creates the panels the builders rely on, so it must run before any
 * of them.
 */
package unnamed;

public final class PlaybackScreen extends StreamingPlayer {
    /**
     * Height of the header background image, set in addBackground and restored by hideMiniGuide.
     */
    private int headerHeight;
    /**
     * Top row of contentGroup holding channelInfoBar; showMiniGuide collapses it to zero outside
     * view states 1 and 3.
     */
    private LayoutPanel headerBar;

    /**
     * Height of the bottom bar background image; sizes controlGroup and feeds the mini guide
     * height.
     */
    private int bottomBarHeight;
    /**
     * Panel now in contentGroup's middle slot; replaceSeparator reassigns it, so it changes
     * identity as views are built.
     */
    private LayoutPanel separator;

    /**
     * Preferred height of the last panel built by createTrackRows; stays 0 until that runs.
     */
    private int infoHeight;

    /**
     * Stops showMiniGuide from adding the guide twice; set only when a guide was actually added.
     */
    private boolean miniGuideShown;

    public PlaybackScreen(
            BaseController host,
            InputManager screen,
            LazyImage background,
            LazyImage logo,
            ChannelScreen rootPanel,
            AppController api,
            RequestQueue queue,
            RequestQueue streamQueue,
            ThemeResources theme,
            boolean useOfferView,
            TextRenderer textStyle,
            TextRenderer secondaryStyle) {
        super(host, screen, background, logo, rootPanel, api, queue, streamQueue,
                theme, useOfferView, textStyle, secondaryStyle);
    }

    /**
     * Builds contentGroup top to bottom as header, zero-height middle slot and control bar, then
     * sizes them from images and builds the loading view. addBackground must come before
     * buildLoadingView, which reads the header and control heights it sets. currentView is added
     * before contentGroup, so it is the first child of the content panel.
     */
    protected final void buildLayout(ThemeResources theme) {
        LayoutPanel group = getContent();

        contentGroup = new LayoutPanel();

        headerBar = new LayoutPanel();
        TextRenderer font = FontLoader.resolveFont(AppConfig.fontChannelInfo, null);
        channelInfoBar = new ButtonItem(theme, font);
        channelInfoBar.setResultHandler(this);
        headerBar.addChild(channelInfoBar);
        contentGroup.addChild(headerBar);

        separator = new LayoutPanel();
        separator.setPreferredSize(0, 0);
        contentGroup.addChild(separator);

        controlGroup = new KeepAliveKeyHandler(this);
        contentGroup.addChild(controlGroup);

        addBackground();

        currentView = buildLoadingView();
        viewState = 0;

        group.addChild(currentView);
        group.addChild(contentGroup);
    }

    /**
     * Sizes headerBar and controlGroup to the heights of their background images and keeps those
     * heights in headerHeight and bottomBarHeight for the mini guide code. The volume slider is
     * created only when AppConfig.volumeControlEnabled is set; otherwise volumeSlider is not
     * touched here.
     */
    protected final void addBackground() {
        LazyImage bg = CachedImage.load("activitybg.png", 0);
        LazyImage metaBg = CachedImage.load("playback_BG_MetaData_small.png", 0);

        headerBar.setBackground(metaBg, 4, 16);
        headerHeight = metaBg.getHeight();
        headerBar.setPreferredSize(1000, metaBg.getHeight());

        channelInfoBar.setPreferredSize(-1, AppConfig.channelInfoHeight);

        controlGroup.setBackgroundImage(bg);
        bottomBarHeight = bg.getHeight();
        controlGroup.setPreferredSize(1000, bg.getHeight());

        if (AppConfig.volumeControlEnabled) {
            LazyImage volumeBg = CachedImage.load("volumeBG.png", 0);
            volumeSlider = new SplitImageView(volumeBg, CachedImage.load("volumeFG.png", 0));
            volumeSlider.setLayoutAlign(9);
        }
    }

    /**
     * As a LockedControl the guide cannot become selectable, editable or expanded, and it skips
     * blacked-out channels; it gets this screen as handler, no highlight and no scroll wrap.
     */
    protected final void createMiniGuide(ThemeResources theme) {

        miniGuide = new LockedControl(theme);
        miniGuide.handler = this;
        miniGuide.highlightEnabled = false;
        miniGuide.reset();
        miniGuide.scrollWrap = false;
    }

    /**
     * Empty panel with the song info background, as tall as that image; callers add rows to it or
     * resize it.
     */
    private LayoutPanel createSongInfoBar() {
        LayoutPanel root = new LayoutPanel();

        LazyImage bg = CachedImage.load("background_songinfo.png", 0);

        root.setBackground(bg, 4, 16);
        root.setPreferredSize(1000, bg.getHeight());

        return root;
    }

    /**
     * Builds a middle-slot panel: one scrolling line when trackLabel is non-null, otherwise album,
     * title and artist label/value pairs, where a null or empty song field shows Strings.noValue.
     * Stores the panel's preferred height in infoHeight as a side effect.
     */
    private LayoutPanel createTrackRows(String trackLabel) {
        LayoutPanel container = createSongInfoBar();

        if (trackLabel != null) {
            if (AppConfig.songInfoMarginTop > 0) {
                container.addChild(new ChannelSession(AppConfig.songInfoMarginTop));
            }

            ScrollingText scrollingTrack = new ScrollingText(trackLabel, textStyle);
            scrollingTrack.setPreferredSize(1000, 2000);
            scrollingTrack.setAlignment(0);
            container.addChild(scrollingTrack);
        } else {
            ScrollingText labelAlbum = new ScrollingText(Strings.albumLabel,
                    secondaryStyle);
            labelAlbum.setPreferredSize(1000, secondaryStyle.getLineHeight());
            labelAlbum.setAlignment(0);

            TextLabel valueAlbum = new TextLabel(0);
            valueAlbum.setFont(textStyle);
            valueAlbum.setTextAlignment(0);
            valueAlbum.setPreferredSize(1000, textStyle.getLineHeight());

            if ((songAlbum != null) && (songAlbum.length() > 0)) {
                valueAlbum.setText(songAlbum);
            } else {
                valueAlbum.setText(Strings.noValue);
            }

            ScrollingText labelTitle = new ScrollingText(Strings.titleLabel,
                    secondaryStyle);
            labelTitle.setPreferredSize(1000, secondaryStyle.getLineHeight());
            labelTitle.setAlignment(0);

            TextLabel valueTitle = new TextLabel(0);
            valueTitle.setFont(textStyle);
            valueTitle.setTextAlignment(0);
            valueTitle.setPreferredSize(1000, textStyle.getLineHeight());

            if ((songTitle != null) && (songTitle.length() > 0)) {
                valueTitle.setText(songTitle);
            } else {
                valueTitle.setText(Strings.noValue);
            }

            ScrollingText labelArtist = new ScrollingText(Strings.artistLabel,
                    secondaryStyle);
            labelArtist.setPreferredSize(1000, secondaryStyle.getLineHeight());
            labelArtist.setAlignment(0);

            TextLabel valueArtist = new TextLabel(0);
            valueArtist.setFont(textStyle);
            valueArtist.setTextAlignment(0);
            valueArtist.setPreferredSize(1000, textStyle.getLineHeight());

            if ((songArtist != null) && (songArtist.length() > 0)) {
                valueArtist.setText(songArtist);
            } else {
                valueArtist.setText(Strings.noValue);
            }

            if (AppConfig.songInfoMarginTop > 0) {
                container.addChild(new ChannelSession(AppConfig.songInfoMarginTop));
            }

            // On wide screens each pair shares a row: every label takes the widest label width,
            // and every value takes the rest of the screen width less smallMargin. Example: label
            // widths 40, 32 and 45 on a 240-pixel screen with smallMargin 4 give labels 45 wide
            // and values 191.
            if (isWideScreen()) {
                int albumWidth = secondaryStyle.stringWidth(Strings.albumLabel + " ");
                int titleWidth = secondaryStyle.stringWidth(Strings.titleLabel + " ");
                int artistWidth = secondaryStyle.stringWidth(Strings.artistLabel + " ");

                int maxLabelWidth = Math.max(albumWidth, Math.max(titleWidth, artistWidth));
                int valueWidth = (screen.getWidth() - maxLabelWidth)
                        - AppConfig.smallMargin;

                int labelHeight = secondaryStyle.getLineHeight();
                int valueHeight = textStyle.getLineHeight();

                labelAlbum.setPreferredSize(maxLabelWidth, labelHeight);
                labelTitle.setPreferredSize(maxLabelWidth, labelHeight);
                labelArtist.setPreferredSize(maxLabelWidth, labelHeight);

                valueAlbum.setPreferredSize(valueWidth, valueHeight);
                valueTitle.setPreferredSize(valueWidth, valueHeight);
                valueArtist.setPreferredSize(valueWidth, valueHeight);

                GroupPanel rowAlbum = new GroupPanel(
                        new Widget[] {labelAlbum, valueAlbum}, false);
                GroupPanel rowTitle = new GroupPanel(
                        new Widget[] {labelTitle, valueTitle}, false);
                GroupPanel rowArtist = new GroupPanel(
                        new Widget[] {labelArtist, valueArtist}, false);

                container.addChild(rowAlbum);
                container.addChild(rowTitle);
                container.addChild(rowArtist);
            } else {
                // Narrow screens stack each label above its value, six rows in all.
                container.addChild(labelAlbum);
                container.addChild(valueAlbum);

                container.addChild(labelTitle);
                container.addChild(valueTitle);

                container.addChild(labelArtist);
                container.addChild(valueArtist);
            }
        }

        // Read after all children are added so it covers the full content; showMiniGuide and
        // hideMiniGuide size the middle slot from it.
        infoHeight = container.getPreferredHeight();

        return container;
    }

    /**
     * Builds the view shown while content loads: a splash background whose spacer fills the
     * content height that contentGroup leaves, with the video window centred in it. The middle
     * slot is reset to zero, or padded so contentGroup's height is a whole number of mini guide
     * rows. Also picks the menu bar item alignment by screen width.
     */
    protected final LayoutPanel buildLoadingView() {
        LayoutPanel root = new LayoutPanel();

        LazyImage splash = CachedImage.load("Splash.png", 0);
        root.setBackground(splash, 1, 2);

        ChannelSession spacer = new ChannelSession(AppConfig.videoHeight);

        root.addChild(spacer);

        // Header plus bottom bar heights; the middle slot is added below once its size is known.
        int offset = headerBar.getPreferredHeight() + controlGroup.getPreferredHeight();

        int itemHeight;

        if (separator != null) {
            separator.setPreferredSize(0, 0);

            if (miniGuide != null) {
                ThemeResources skin = miniGuide.getTheme();
                itemHeight = skin.rowHeight;

                // Requires a nonzero rowHeight; diff is how far offset runs past the last whole
                // row.
                int diff = offset % itemHeight;

                // Pad with the song info bar so the content ends on a whole offer row
                if (diff > itemHeight / 2) {
                    // Example: offset 80 and rowHeight 30 give diff 20, which is over 15, so
                    // padding is 10 and offset becomes 90, three whole rows. With offset 70, diff
                    // 10 is not over 15 and the slot stays at zero.
                    int padding = itemHeight - diff;

                    LayoutPanel infoBar = createSongInfoBar();

                    // The swap comes first so the size set below lands on the new panel, which
                    // separator now names.
                    replaceSeparator(infoBar);
                    separator.setPreferredSize(1000, padding);
                }
            }

            offset += separator.getPreferredHeight();
        }

        contentGroup.setPreferredSize(1000, offset);
        // The spacer takes the content height that contentGroup does not use, and root matches it.
        spacer.setPreferredSize(1000, getContent().height - offset);

        root.setPreferredSize(1000, spacer.getPreferredHeight());

        // Centres the video horizontally, clamped at 0 when the video is wider than the screen;
        // screen 240 and video width 176 give x 32. y centres it vertically within root, shifted
        // down by getHeaderHeight.
        int videoX = Math.max(0, (screen.getWidth() - AppConfig.videoWidth) / 2);
        int videoY = Math.max(0, getHeaderHeight()
                + ((root.getPreferredHeight() - AppConfig.videoHeight) / 2));

        screen.setVideoBounds(videoX, videoY, AppConfig.videoWidth, AppConfig.videoHeight);

        if (isWideScreen()) {
            menuBar.setItemAlignment(AppConfig.menuRowMusic);
        } else {
            menuBar.setItemAlignment(AppConfig.menuNumberRows);
        }

        return root;
    }

    /**
     * Builds the album view: an art row with two ringtone image slots and the album art, above
     * album, title and artist rows that take over the middle slot. The art row gets whatever
     * content height is left after the header, the rows and the bottom bar.
     */
    protected final LayoutPanel buildAlbumView() {
        LayoutPanel root = new LayoutPanel();

        LayoutPanel artRow = new LayoutPanel();
        artRow.setLayoutMode(2);

        LazyImage bg = CachedImage.load("playback_BG_SmAlbum.png", 0);
        artRow.setBackground(bg, 1, 2);

        ringtoneViews = new AlignedImage[2];
        ringtoneIcons = new LazyImage[2];

        // Both slots start with null icons; an 8-by-1 gap follows only the first, so the row holds
        // slot, gap, slot.
        for (int i = 0; i < 2; i++) {
            ringtoneIcons[i] = null;

            ringtoneViews[i] = new AlignedImage(ringtoneIcons[i]);
            artRow.addChild(ringtoneViews[i]);

            if (i != 1) {
                ChannelSession gap = new ChannelSession(1);
                gap.setPreferredSize(8, 1);
                artRow.addChild(gap);
            }
        }

        // Art falls back from smallAlbumArt to the selected channel's icon, then to
        // albumArtSmall.png when that icon has no image yet; with no selected channel the view
        // gets a null source.
        LazyImage source = smallAlbumArt;
        MediaState channel = null;

        if (source == null) {
            channel = getSelectedChannel();

            if (channel != null) {

                source = new IconImage(channel.getIconId(), null, root);

                if (source.getImage() == null) {
                    source = CachedImage.load("albumArtSmall.png", 0);
                }
            }
        }

        AlignedImage artView = new AlignedImage(source);
        artView.setLayoutAlign(36);
        artRow.addChild(artView);

        // The new rows must replace the slot before totalHeight reads separator, or the old
        // panel's height would be counted.
        LayoutPanel trackRows = createTrackRows(null);
        replaceSeparator(trackRows);

        int totalHeight = headerBar.getPreferredHeight() + separator.getPreferredHeight()
                + controlGroup.getPreferredHeight();
        contentGroup.setPreferredSize(1000, totalHeight);

        int remaining = getContent().height - totalHeight;
        artRow.setPreferredSize(1000, remaining);

        root.setPreferredSize(1000, artRow.getPreferredHeight());
        root.addChild(artRow);

        if (isWideScreen()) {
            menuBar.setItemAlignment(AppConfig.menuRowOther);
        } else {
            menuBar.setItemAlignment(AppConfig.menuNumberRows);
        }

        return root;
    }

    /**
     * Builds the large-art view: a body sized to its background image showing largeAlbumArt, else
     * the icon of the playing channel, or of the selected one when none is playing, with the same
     * albumArtSmall.png fallback.
     */
    protected final LayoutPanel buildArtworkView() {
        LayoutPanel root = new LayoutPanel();

        LayoutPanel bodyWrapper = new LayoutPanel();
        bodyWrapper.setLayoutMode(2);

        LazyImage bg = CachedImage.load("playback_BG_LrgAlbum.png", 0);
        bodyWrapper.setBackground(bg, 4, 16);
        bodyWrapper.setPreferredSize(1000, bg.getHeight());

        LazyImage source = largeAlbumArt;

        MediaState channel = null;
        channel = getPlayingChannel();

        if (channel == null) {
            channel = getSelectedChannel();
        }

        if ((source == null) && (channel != null)) {

            source = new IconImage(channel.getIconId(), null, root);

            if (source.getImage() == null) {
                source = CachedImage.load("albumArtSmall.png", 0);
            }
        }

        AlignedImage artView = new AlignedImage(source);
        artView.setLayoutAlign(36);
        bodyWrapper.addChild(artView);

        root.setPreferredSize(1000, bodyWrapper.getPreferredHeight());
        root.addChild(bodyWrapper);

        // Puts an empty song info bar of preferred height -1 into the middle slot and resets
        // controlGroup to bottomBarHeight; contentGroup's own size is not changed here.
        if (separator != null) {
            LayoutPanel infoBar = createSongInfoBar();
            infoBar.setPreferredSize(1000, -1);

            replaceSeparator(infoBar);
            controlGroup.setPreferredSize(1000, bottomBarHeight);
        }

        return root;
    }

    /**
     * Swaps fillView into the slot the current separator holds and makes it the new separator, so
     * later size changes reach the panel on screen; controlGroup is then invalidated.
     */
    private void replaceSeparator(LayoutPanel fillView) {
        contentGroup.replaceChild(separator, fillView);
        separator = fillView;
        controlGroup.invalidate();
    }

    /**
     * Like buildAlbumView without ringtone slots, except that a non-null subtitle on the selected
     * channel replaces the album, title and artist rows with one scrolling line.
     */
    protected final LayoutPanel buildTextOnlyView() {
        String trackLabel = null;

        MediaState channel = getSelectedChannel();
        if (channel != null) {
            trackLabel = channel.getSubtitle();
        }

        LayoutPanel root = new LayoutPanel();

        LayoutPanel artRow = new LayoutPanel();
        artRow.setLayoutMode(2);

        LazyImage bg = CachedImage.load("playback_BG_SmAlbum.png", 0);
        artRow.setBackground(bg, 1, 2);

        LazyImage source = smallAlbumArt;
        channel = null;

        if (source == null) {
            channel = getSelectedChannel();

            if (channel != null) {

                source = new IconImage(channel.getIconId(), null, root);

                if (source.getImage() == null) {
                    source = CachedImage.load("albumArtSmall.png", 0);
                }
            }
        }

        AlignedImage artView = new AlignedImage(source);
        artView.setLayoutAlign(36);
        artRow.addChild(artView);

        LayoutPanel trackRows = createTrackRows(trackLabel);
        replaceSeparator(trackRows);

        // Read after replaceSeparator so the new rows' height is counted; the art row takes the
        // remainder.
        int offset = headerBar.getPreferredHeight() + separator.getPreferredHeight()
                + controlGroup.getPreferredHeight();

        contentGroup.setPreferredSize(1000, offset);
        artRow.setPreferredSize(1000, getContent().height - offset);

        root.setPreferredSize(1000, artRow.getPreferredHeight());
        root.addChild(artRow);

        return root;
    }

    /**
     * Shows stationArt, or the selected channel's icon with no image fallback, and puts a
     * scrolling stationDescription panel into the middle slot. It sets no preferred size on root
     * and leaves contentGroup and infoHeight unchanged.
     */
    protected final LayoutPanel buildLargeArtView() {
        LayoutPanel root = new LayoutPanel();

        LayoutPanel artRow = new LayoutPanel();
        artRow.setLayoutMode(2);

        LazyImage bg = CachedImage.load("playback_BG_SmAlbum.png", 0);
        artRow.setBackground(bg, 4, 16);
        artRow.setPreferredSize(1000, bg.getHeight());

        LazyImage source = stationArt;
        MediaState channel = null;

        if (source == null) {
            channel = getSelectedChannel();

            if (channel != null) {
                source = new IconImage(channel.getIconId(), null, root);
            }
        }

        AlignedImage artView = new AlignedImage(source);
        artView.setLayoutAlign(36);
        artRow.addChild(artView);

        LayoutPanel trackRows = new LayoutPanel();

        LazyImage trackBg = CachedImage.load("background_songinfo.png", 0);
        trackRows.setBackground(trackBg, 4, 16);
        trackRows.setPreferredSize(1000, trackBg.getHeight());

        if (AppConfig.songInfoMarginTop > 0) {
            trackRows.addChild(new ChannelSession(
                    AppConfig.songInfoMarginTop));
        }

        ScrollingText scrollingTrack = new ScrollingText(
                stationDescription, textStyle);
        scrollingTrack.setPreferredSize(1000, 2000);
        scrollingTrack.setAlignment(0);
        trackRows.addChild(scrollingTrack);

        replaceSeparator(trackRows);

        root.addChild(artRow);

        return root;
    }

    /**
     * Shows the mini guide in contentGroup in place of the bottom bar. In view states 1 and 3 the
     * guide is AppConfig.numberOfRowsInMiniGuide rows tall and the middle slot shrinks to make
     * room; in other states the header and middle slot collapse and the guide takes their recorded
     * heights plus the bottom bar's.
     */
    public final void showMiniGuide() {
        if (!miniGuideShown) {
            // Runs whenever the guide is not shown, even when miniGuide is null.
            hideBusyBar();

            if (miniGuide != null) {
                if ((viewState == 1) || (viewState == 3)) {
                    ThemeResources skin = miniGuide.getTheme();

                    int rowCount = AppConfig.numberOfRowsInMiniGuide;

                    int offerHeight = rowCount * skin.rowHeight;

                    // Example: 3 rows of 30 give offerHeight 90; with infoHeight 60 and
                    // bottomBarHeight 40, y is 60 - 50 = 10. y goes negative when the guide is
                    // taller than the info rows plus the bottom bar.
                    int y = infoHeight - (offerHeight - bottomBarHeight);

                    separator.setPreferredSize(1000, y);
                    miniGuide.setPreferredSize(1000, offerHeight);
                } else {
                    if (headerBar != null) {
                        headerBar.setPreferredSize(0, 0);
                        separator.setPreferredSize(0, 0);

                        // Reuses the recorded header, info and bottom bar heights as the guide's
                        // height.
                        int offerHeight = bottomBarHeight + infoHeight
                                + headerHeight;

                        miniGuide.setPreferredSize(1000, offerHeight);
                    } else {
                        miniGuide.setPreferredSize(1000, -1);
                    }
                }

                controlGroup.setPreferredSize(0, 0);

                if (AppProperties.removeInteractivityOnMiniguide) {
                    removeInteractivityOffers();
                }

                if (channelList != null) {
                    int selectedIndex = channelList.indexOf(selectedChannel);
                    // Current time in whole seconds, narrowed to int, is passed with the selected
                    // channel's index in the list.
                    int time = (int)(System.currentTimeMillis() / 1000);
                    miniGuide.setFolder(channelList, selectedIndex, time);
                }

                // Appended after controlGroup, which is collapsed just above, so the guide sits at
                // the bottom of contentGroup.
                contentGroup.addChild(miniGuide);

                miniGuide.activate();
                miniGuideShown = true;
            }
        }
    }

    /**
     * Reverses showMiniGuide: collapses and deactivates the guide, restores header, bottom bar and
     * middle slot to headerHeight, bottomBarHeight and infoHeight, removes the guide from
     * contentGroup and refreshes the view. The busy bar comes back only while playing.
     */
    public final void hideMiniGuide() {
        if (miniGuide != null) {
            miniGuide.setPreferredSize(0, 0);
            miniGuide.deactivate();

            if (playing) {
                showBusyBar();
            }

            headerBar.setPreferredSize(1000, headerHeight);
            controlGroup.setPreferredSize(1000, bottomBarHeight);
            separator.setPreferredSize(1000, infoHeight);

            contentGroup.removeChild(miniGuide);

            miniGuideShown = false;
            // Runs last, after the guide is removed and the sizes restored.
            refreshView();
        }
    }

    /**
     * Skips the inherited refresh while the mini guide is shown; hideMiniGuide calls it again
     * afterwards.
     */
    protected final void refreshView() {
        if (isMiniGuideShown()) {
            return;
        }

        super.refreshView();
    }
}
