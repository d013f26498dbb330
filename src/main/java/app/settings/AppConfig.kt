/*
 * Builds an immutable-at-construction snapshot of the app's settings from packaged string and
 * boolean resources and device checks, grouped into nested data classes that the rest of the app
 * reads through this object. Construction runs in declaration order: setupDeviceInfo first
 * publishes screen, OS and app descriptors into RequestHeaders, then the second init block reads
 * resources group by group, later groups reusing values from earlier ones (appMode, featureFlags,
 * oemBuildParams) to gate their own flags. The small enums at the end turn raw resource strings or
 * numbers into typed values, each with its own fallback for values it does not list. Most derived
 * flags are computed once, so later edits to one group do not flow into another.
 */
package app.settings

import android.content.Context
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.os.Build
import app.reader.mobile.android.json.JsonUtils
import app.locale.LocaleNormalizer
import app.network.RequestHeaders
import app.util.AppHelper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.instantapps.InstantApps
import com.google.gson.JsonObject
import app.reader.mobile.android.R
import java.util.Locale

/**
 * Every val below without an initializer must be assigned exactly once in the second init block;
 * Kotlin rejects the class if any path leaves one unassigned.
 */
class AppConfig(val context: Context) {
    /**
     * Starts null, so applyLocale has no effect until something assigns a Locale here and calls it
     * again.
     */
    var locale: Locale? = null

    /**
     * Property initializers and init blocks run top to bottom, so appName is read before
     * setupDeviceInfo and before any settings group exists.
     */
    val appName = context.getString(com.gigya.android.sdk.R.string.app_name)

    /**
     * Runs before the settings groups below are assigned, so setupDeviceInfo must not read any of
     * them; it relies only on context, device data and the current default Locale.
     */
    init {
        setupDeviceInfo()
    }

    /**
     * Holds the two build checks computed from app_id; catalogSettings.updateInterval depends on
     * the first of them.
     */
    val appBuild: AppBuild
    val appMode: AppMode
    val sdkModeOptions: SdkModeOptions
    val featureFlags: FeatureFlags
    val navigationOptions: NavigationOptions
    val catalogSettings: CatalogSettings
    val settingsOption: SettingsOption
    val analyticsSettings: AnalyticsSettings
    val aboutInfoSettings: AboutInfoSettings
    val readingSettings: ReadingSettings
    val publicationsHubBannersSettings: PublicationsHubBannersSettings
    val oemBuildParams: OemBuildParams
    val onboardingSettings: OnboardingSettings
    val experimentSettings: ExperimentSettings
    val advertisementSettings: AdvertisementSettings
    /**
     * JvmField exposes authorization and books as plain Java fields, without getters, to Java
     * callers.
     */
    @JvmField
    val authorization: Authorization
    @JvmField
    val books: Books

    init {
        // Checked once and reused: it gates googlePlayEnabled, the hotspot map button and the
        // opinion trends button, so a device without working Play services gets all three turned
        // off.
        val isGooglePlayAvailable = GoogleApiAvailability.getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        val appId = context.getString(R.string.app_id)
        // Uses contains rather than equality, so any app_id that includes the fragment as a
        // substring counts as this build.
        val isFirstPartnerBuild = appId.contains("com.newspaperdirect.kioskoymas.android.hc")
        val isSecondPartnerBuild = appId.contains("uk.co.thetimes.epaper")
        appBuild = AppBuild(isFirstPartnerBuild, isSecondPartnerBuild)

        val isSmartEdition = context.resources.getBoolean(R.bool.smart_edition)
        val isOfflineMode = context.resources.getBoolean(R.bool.offline_mode)
        val isSdkMode = context.resources.getBoolean(R.bool.sdk_mode)
        val isSdkSimplifiedMode = context.resources.getBoolean(R.bool.sdk_simplified)
        val isInstantApp = InstantApps.isInstantApp(context)
        // appMode must be assigned before the feature checks below, because many of them read
        // isOfflineMode or isSdkSimplifiedMode from it.
        appMode = AppMode(
            isSmartEdition,
            isInstantApp,
            isOfflineMode,
            isSdkMode,
            isSdkSimplifiedMode
        )
        val allowAddAccount = context.resources.getBoolean(R.bool.sdk_allow_add_account)
        val disableSuggestInstallPressReader =
            context.resources.getBoolean(R.bool.sdk_disable_suggest_install_pressreader)
        val showHomeFeedButton = context.resources.getBoolean(R.bool.sdk_homefeed_button)
        val showCatalogButton = context.resources.getBoolean(R.bool.sdk_catalog_button)
        val showMyLibraryButton = context.resources.getBoolean(R.bool.sdk_mylibrary_button)
        val showAccountsButton = context.resources.getBoolean(R.bool.sdk_accounts_button)
        val showSettingsButton = context.resources.getBoolean(R.bool.sdk_settings_button)
        val showBookmarksButton = context.resources.getBoolean(R.bool.sdk_bookmarks_button)
        val showExitButton = context.resources.getBoolean(R.bool.sdk_exit_button)
        val exitButtonText = context.getString(R.string.sdk_exit_button_text)
        // The resource must parse as an integer, or toInt throws; fromValue returns null for any
        // number other than 0 or 1, and the !! then throws, so a bad sdk_auth_type fails
        // construction.
        val sdkAuthType = AuthType.fromValue(context.getString(R.string.sdk_auth_type).toInt())!!
        sdkModeOptions = SdkModeOptions(
            allowAddAccount,
            disableSuggestInstallPressReader,
            showExitButton,
            showHomeFeedButton,
            showCatalogButton,
            showMyLibraryButton,
            showAccountsButton,
            showSettingsButton,
            showBookmarksButton,
            exitButtonText,
            authType = sdkAuthType
        )
        // String.toBoolean is true only for "true" in any letter case; "1", "yes" or an empty
        // value all give false, which differs from the getBoolean reads that use bool resources.
        val enableSocialSignin = context.getString(R.string.enable_social_signin).toBoolean()
        val enablePianoSignin = context.getString(R.string.enable_piano_signin).toBoolean()
        val gigyaEnabled = context.getString(R.string.gigya_enabled).toBoolean()
        // Smart flow needs both the module-included bool and the smart_flow_enabled string; either
        // being false turns it off.
        val smartFlowEnabled =
            context.resources.getBoolean(R.bool.smart_flow_module_included) &&
                    context.getString(R.string.smart_flow_enabled).toBoolean()
        val interestSearchEnabled =
            context.getString(R.string.is_interest_search_enabled).toBoolean()
        val articleSearchV2Enabled =
            context.getString(R.string.is_article_search_v2_enabled).toBoolean()
        // Offline mode overrides the resource: with smart_search_enabled set to "true" but
        // isOfflineMode true, the result is false.
        val smartSearchEnabled = context.getString(R.string.smart_search_enabled)
                    .toBoolean() &&
                !appMode.isOfflineMode
        val userChannelEnabled = context.getString(R.string.user_channel_enabled).toBoolean() &&
                !appMode.isOfflineMode
        // Needs the string flag, plus either the phone bool or a screen layout size of at least
        // SCREENLAYOUT_SIZE_LARGE (so large and xlarge both pass), and no offline mode. Example: a
        // normal-size phone with newsfeed_enabled_phone false gets false even when
        // newsfeed_enabled is "true".
        val newsfeedEnabled =
            context.getString(R.string.newsfeed_enabled).toBoolean() &&
                    (context.resources.getBoolean(R.bool.newsfeed_enabled_phone) || AppHelper.screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) &&
                    !appMode.isOfflineMode
        // Turned off by offline mode or simplified SDK mode; skipLibraryHubPage later reads this
        // flag through featureFlags.
        val bookmarksEnabled =
            context.getString(R.string.bookmarks_enabled).toBoolean() &&
                    !appMode.isOfflineMode && !appMode.isSdkSimplifiedMode
        val bookmarksDialogEnabled =
            (context.getString(R.string.bookmarks_dialog_enabled)
                .toBoolean())
        val bookmarksPageSetsEnabled =
            (context.getString(R.string.bookmarks_pagesets_enabled)
                .toBoolean())
        // Reads the smart_flow_enabled string on its own, without the smart_flow_module_included
        // check that smartFlowEnabled applies, then requires the opinion bool and no offline mode.
        val opinionEnabled =
            context.getString(R.string.smart_flow_enabled).toBoolean() &&
                    context.resources.getBoolean(R.bool.opinion_enabled) &&
                    !appMode.isOfflineMode

        val rateUsDisabled = context.getString(R.string.rate_us_disable).toBoolean()

        // Requires both the resource and the Play services check made at the start of this block.
        val googlePlayEnabled =
            context.getString(R.string.enable_google_play).toBoolean() && isGooglePlayAvailable
        val hotspotsEnabled = context.getString(R.string.hotspots_enable).toBoolean()
        val favouritesEnabled =
            context.getString(R.string.favourites_enabled).toBoolean() && !appMode.isSdkSimplifiedMode

        // Sharing is hidden when the resource says so or in simplified SDK mode, so simplified
        // mode wins over a "false" resource.
        val hideSharing =
            ((context.getString(R.string.hide_sharing)
                .toBoolean()) || appMode.isSdkSimplifiedMode)
        val voteEnabled = context.getString(R.string.vote_enabled).toBoolean()
        val commentsEnabled =
            (context.getString(R.string.comments_enabled)
                .toBoolean()) && !appMode.isSdkSimplifiedMode
        val beaconsEnabled = (context.getString(R.string.beacons_enabled).toBoolean())
        val translateEnabled = context.getString(R.string.translate_enabled).toBoolean()
        // Splits on commas, trims each part and lowercases with Locale.US so the result does not
        // depend on the device locale. Example: "Ab, CD" becomes ["ab", "cd"]. An empty resource
        // gives a one-element list holding an empty string, not an empty list.
        val screenshotDisabledCids =
            context.getString(R.string.screenshot_disabled_cid)
                .split(",").map { it.trim().lowercase(Locale.US) }
        val hideRegister = context.getString(R.string.hide_register).toBoolean()
        val showCustomerSupport =
            context.getString(R.string.pref_feedback_show_support).toBoolean()
        val isThemeSwitchingEnabled = context.getString(R.string.theme_switching_enabled).toBoolean()
        val useSystemRateUs = context.getString(R.string.use_system_rateus).toBoolean()
        val hyphenationDisabled = context.getString(R.string.hyphenation_disabled).toBoolean()
        val showIssuesAutoCleanupOption =
            context.getString(R.string.show_issues_auto_cleanup_option).toBoolean()
        val isIapAllowed = context.getString(R.string.is_iap_allowed).toBoolean()

        // FeatureFlags fields not passed here, isRadioSupported (true) and isNewPaymentFlowEnabled
        // (false), keep their declared defaults. The first eight arguments are positional and all
        // Boolean, so reordering the class parameters would mix them up without a compile error.
        featureFlags = FeatureFlags(
            smartFlowEnabled,
            interestSearchEnabled,
            articleSearchV2Enabled,
            smartSearchEnabled,
            newsfeedEnabled,
            bookmarksEnabled,
            bookmarksDialogEnabled,
            bookmarksPageSetsEnabled,
            isOpinionEnabled = opinionEnabled,
            isGooglePlayEnabled = googlePlayEnabled,
            isUserChannelEnabled = userChannelEnabled,
            isHideSharing = hideSharing,
            isVoteEnabled = voteEnabled,
            isCommentsEnabled = commentsEnabled,
            isHotspotsEnable = hotspotsEnabled,
            isBeaconsEnabled = beaconsEnabled,
            isTranslateEnabled = translateEnabled,
            isSocialSigninEnabled = enableSocialSignin,
            isPianoSigninEnabled = enablePianoSignin,
            isGigyaEnabled = gigyaEnabled,
            isFavouriteEnabled = favouritesEnabled,
            screenshotDisabledCids = screenshotDisabledCids,
            isHideRegister = hideRegister,
            isShowCustomerSupport = showCustomerSupport,
            isThemeSwitchingEnabled = isThemeSwitchingEnabled,
            useSystemRateUs = useSystemRateUs,
            hyphenationDisabled = hyphenationDisabled,
            showIssuesAutoCleanupOption = showIssuesAutoCleanupOption,
            isIapAllowed = isIapAllowed,
            rateUsPromptDisabled = rateUsDisabled
        )
        // Help is always hidden in offline mode, whatever help_enabled says.
        val isHelpButtonVisible =
            !appMode.isOfflineMode && context.getString(R.string.help_enabled).toBoolean()
        // Hidden in SDK mode and offline mode, and when Play services are unavailable.
        val showHotspotMapButton = context.getString(R.string.hotspot_map_enable)
            .toBoolean() &&
                !appMode.isSdkMode && !appMode.isOfflineMode && isGooglePlayAvailable
        // Must follow the featureFlags assignment, since it reads isSmartFlowEnabled from it; it
        // also needs both opinion bools, no offline mode and Play services.
        val showOpinionTrendsButton = featureFlags.isSmartFlowEnabled &&
                context.resources.getBoolean(R.bool.opinion_enabled) &&
                context.resources.getBoolean(R.bool.opinion_trends_enabled) &&
                !appMode.isOfflineMode &&
                isGooglePlayAvailable
        val isSettingsToolbarEnabled = context.resources.getBoolean(R.bool.settings_toolbar_enabled)
        val isCatalogEnabled =
            context.resources.getString(R.string.settings_catalog_enable).toBoolean()
        // Positional Boolean arguments that must match the NavigationOptions parameter order:
        // help, opinion trends, hotspot map, settings toolbar, catalog.
        navigationOptions = NavigationOptions(
            isHelpButtonVisible,
            showOpinionTrendsButton,
            showHotspotMapButton,
            isSettingsToolbarEnabled,
            isCatalogEnabled
        )
        // toInt throws NumberFormatException on a non-numeric resource, which aborts construction;
        // the same holds for every toInt read in this block.
        val defaultAppPanel = context.getString(R.string.default_app_panel).toInt()
        val catalogBookSection = context.resources.getBoolean(R.bool.catalog_books_section)
        val usePubDetailsAsOrderScreen =
            context.resources.getBoolean(R.bool.use_publication_details_as_order_screen)
        val presentIssueAsExemplar =
            context.getString(R.string.present_issue_as_exemplar).toBoolean()
        val isCatalogNonContextualSearchEnabled =
            context.getString(R.string.non_contextual_search_enabled).toBoolean()
        val issueOpenOrderIfNotDownloaded = context.resources
            .getString(R.string.issue_open_order_if_not_downloaded).toBoolean()
        // The only value here chosen by build rather than read from a resource: the first partner
        // build gets 900000, every other build 86400000.
        val updateInterval =
            if (appBuild.isFirstPartnerBuild) 900000 else 86400000
        val isOpenDirectlyIfAllowed =
            context.resources.getString(R.string.issue_open_order_allow_direct_open).toBoolean()
        // Stored as issueBalanceAlert in CatalogSettings; the local name and the field name
        // differ.
        val remainedDownloadedIssueCount =
            context.getString(R.string.issue_balance_alert).toInt()
        val cidPrivilege = context.getString(R.string.priv_sort_cids)
        val isShowTrialAlert =
            context.resources.getBoolean(R.bool.show_trial_alert)
        // Argument order matches CatalogSettings exactly; isOpenDirectlyIfAllowed goes to
        // issueOpenOrderAllowDirectOpen and updateInterval after it.
        catalogSettings = CatalogSettings(
            defaultAppPanel,
            catalogBookSection,
            usePubDetailsAsOrderScreen,
            presentIssueAsExemplar,
            isCatalogNonContextualSearchEnabled,
            issueOpenOrderIfNotDownloaded,
            isOpenDirectlyIfAllowed,
            updateInterval,
            remainedDownloadedIssueCount,
            cidPrivilege,
            isShowTrialAlert
        )
        // Parsed with toInt, so the resource must be an integer even though SettingsOption
        // defaults this field to -1.
        val autoCleanupDefault = context.getString(R.string.settings_autocleanup_default).toInt()
        val prefFeedbackEmail = context.getString(R.string.pref_feedback_email)
        val prefFeedbackPhoneNumber = context.getString(R.string.pref_feedback_phone_number)
        val settingsInfoEnabled = context.getString(R.string.settings_info_enable).toBoolean()
        val settingsTipsEnabled = context.getString(R.string.settings_tips_enable).toBoolean()
        val isBackgroundUpdatesEnabled =
            context.getString(R.string.settings_background_updates_enable).toBoolean()
        val isDataStoragePathEnabled =
            context.getString(R.string.settings_data_storage_path_enable).toBoolean()
        val isSmartZoomEnabled =
            context.getString(R.string.settings_smart_zoom_enable).toBoolean()
        val isFullscreenEnabled = context.getString(R.string.settings_fullscreen_enable)
            .toBoolean()
        val isFullscreenHighlightsEnabled =
            context.getString(R.string.settings_fullscreen_highlights_enable).toBoolean()
        val isPostponeSleepEnabled = context.getString(R.string.settings_postpone_sleep_enable)
            .toBoolean()
        val isAccountManagementEnabled =
            context.getString(R.string.settings_account_management_enable).toBoolean()
        val isDeviceAccountManagementEnabled =
            context.getString(R.string.settings_device_account_management_enable).toBoolean()
        val isSubscriptionManagementEnabled =
            context.getString(R.string.settings_subscription_management_enable).toBoolean()
        val isRadioSupported = context.getString(R.string.radio_support).toBoolean()
        val isLocalTTSAvailable = context.getString(R.string.settings_local_tts_available).toBoolean()
        val isSubscriptionChangeAllowed =
            context.getString(R.string.settings_subscription_change_enable).toBoolean()
        val isCreditCardManagementEnabled =
            context.getString(R.string.settings_creditcard_management_enable).toBoolean()
        val showTimeLimitedLicenseDialog =
            context.getString(R.string.show_time_limited_license_dialog).toBoolean()

        // The first eight Booleans are positional and follow the SettingsOption parameter order;
        // the rest are named, so their order here does not matter.
        settingsOption = SettingsOption(
            settingsInfoEnabled,
            settingsTipsEnabled,
            isDataStoragePathEnabled,
            isBackgroundUpdatesEnabled,
            isSmartZoomEnabled,
            isFullscreenEnabled,
            isFullscreenHighlightsEnabled,
            isPostponeSleepEnabled,
            prefFeedbackEmail = prefFeedbackEmail,
            prefFeedbackPhoneNumber = prefFeedbackPhoneNumber,
            autoCleanupDefault = autoCleanupDefault,
            isAccountManagementEnabled = isAccountManagementEnabled,
            isDeviceAccountManagementEnabled = isDeviceAccountManagementEnabled,
            isSubscriptionManagementEnabled = isSubscriptionManagementEnabled,
            isRadioSupport = isRadioSupported,
            isLocalTTSAvailable = isLocalTTSAvailable,
            isSubscriptionChangeAllowed = isSubscriptionChangeAllowed,
            isCreditCardManagementEnabled = isCreditCardManagementEnabled,
            showTimeLimitedLicenseDialog = showTimeLimitedLicenseDialog
        )
        val isEnableGoogleAnalytics =
            context.getString(R.string.enable_google_analytics).toBoolean()
        val googleAnalyticsWebId =
            context.getString(R.string.enable_google_analytics_web_id)
        analyticsSettings = AnalyticsSettings(isEnableGoogleAnalytics, googleAnalyticsWebId)
        // The about-screen URLs are passed positionally in AboutInfoSettings order: the four
        // social links first, then privacy policy and legal.
        val privacyPolicyUrl = context.getString(R.string.privacy_policy_url)
        val legalUrl = context.getString(R.string.terms_of_use_url)
        val facebookUrl = context.getString(R.string.facebook_url)
        val twitterUrl = context.getString(R.string.twitter_url)
        val instagramUrl = context.getString(R.string.instagram_url)
        val youtubeUrl = context.getString(R.string.youtube_url)
        aboutInfoSettings = AboutInfoSettings(
            facebookUrl,
            twitterUrl,
            instagramUrl,
            youtubeUrl,
            privacyPolicyUrl,
            legalUrl
        )

        val enableWatermarks = context.getString(R.string.enable_watermarks).toBoolean()
        val watermarkFormat = context.getString(R.string.watermark_format)
        val isArticleToolbarPageViewButtonEnabled =
            context.getString(R.string.article_toolbar_pageview_button_enable).toBoolean()
        val isArticleToolbarListenButtonEnabled =
            context.getString(R.string.article_toolbar_listen_button_enable).toBoolean()
        val isArticleToolbarCopyEnabled =
            context.getString(R.string.article_toolbar_copy_enable).toBoolean()
        val isArticleHashsymbolInHashtagEnabled =
            context.getString(R.string.article_hashsymbol_in_hashtag_enable).toBoolean()
        val isArticleOnlineShowByLine =
            context.getString(R.string.article_online_show_byline).toBoolean()
        val isLocalTTSDefault =
            context.getString(R.string.reading_localtts_default).toBoolean()
        // Read from the min_article_length resource but stored as minArticleWidth.
        val minArticleWidth = context.getString(R.string.min_article_length).toInt()
        val showSimilarArticle =
            context.resources.getString(R.string.show_related_articles).toBoolean()
        // Simplified SDK mode turns the navigation panel off regardless of the resource.
        val isNavigationPanelEnabled = context.getString(R.string.newspaper_navigation_panel_enabled)
            .toBoolean() && !appMode.isSdkSimplifiedMode
        val isArticleToolbarBookmarkEnabled =
            context.resources.getString(R.string.article_show_bookmark_section).toBoolean()
        val isShowLongTapMenuForEmptyArticle =
            context.resources.getString(R.string.article_show_long_tap_menu_for_empty_article)
                .toBoolean()
        val openArticleInSeparateViewController =
            context.resources.getBoolean(R.bool.article_open_in_separate_viewcontroller)
        val singleTapZoomDefault =
            context.getString(R.string.settings_single_tap_zoom_default).toBoolean()
        val showSection = context.resources.getBoolean(R.bool.article_show_section)
        // fromValue maps any number other than 0, 1 or 2 to Free, but the string must still be an
        // integer or toInt throws first.
        val channelFeedArticleAccessMode =
            ArticleAccessMode.fromValue(
                context.getString(R.string.channel_feed_article_access_mode).toInt()
            )
        val channelFeedArticleAccessModeTrial =
            context.getString(R.string.newsfeed_api_enable_trial).toBoolean()
        val isZoomInOnPageViewSwitchEnabled = context.resources.getString(R.string.settings_zoom_in_on_page_view_switch_enable).toBoolean()
        // ReadingSettings fields not passed here, isOfflineActionsSupported, addCornerPageMenu and
        // pageviewImpressionThreshold, keep their declared defaults (false, false, 5000).
        readingSettings = ReadingSettings(
            minArticleWidth,
            enableWatermarks,
            watermarkFormat,
            isArticleToolbarPageViewButtonEnabled,
            isArticleToolbarListenButtonEnabled,
            isArticleToolbarCopyEnabled,
            isArticleHashsymbolInHashtagEnabled,
            isArticleOnlineShowByLine,
            showSimilarArticle = showSimilarArticle,
            isNavigationPanelEnabled = isNavigationPanelEnabled,
            showBookmarkSection = isArticleToolbarBookmarkEnabled,
            showLongTapMenuForEmptyArticle = isShowLongTapMenuForEmptyArticle,
            openArticleInSeparateViewController = openArticleInSeparateViewController,
            singleTapZoomDefault = singleTapZoomDefault,
            showSection = showSection,
            channelFeedArticleAccessMode = channelFeedArticleAccessMode,
            channelFeedArticleAccessModeTrial = channelFeedArticleAccessModeTrial,
            localTTSDefault = isLocalTTSDefault,
            isZoomInOnPageViewSwitchEnabled = isZoomInOnPageViewSwitchEnabled
        )
        val pubhubBannersOrder = context.getString(R.string.pubhub_banners_order)

        publicationsHubBannersSettings = PublicationsHubBannersSettings(pubhubBannersOrder)

        val publisherChannel = context.getString(R.string.publisher_channel_id)
        val publisherPushTopicChannel = context.getString(R.string.publisher_push_topic_id)
        val homeCollectionId = context.getString(R.string.home_collection_id)
        val homeCollectionName = context.getString(R.string.home_collection_name)
        val mandatoryAuthentication =
            context.getString(R.string.mandatory_authentication).toBoolean()
        val singleTitleMode = context.getString(R.string.single_title_mode).toBoolean()
        val showFreeIcon = context.getString(R.string.show_free_icon).toBoolean()
        val showFreeIconOnboarding = context.getString(R.string.show_free_icon_onboarding).toBoolean()
        val showSplashLogin = context.getString(R.string.show_login_in_splash).toBoolean()
        val bundlesSupported = context.getString(R.string.bundles_support).toBoolean()
        // Same split, trim and Locale.US lowercasing as screenshotDisabledCids, with the same
        // one-empty-entry result for an empty resource.
        val sampleIssueCids =
            context.getString(R.string.sample_issues_cids).split(",").map {
                it.trim().lowercase(Locale.US)
            }

        val oemUseWebRegistration =
            context.getString(R.string.web_registration).toBoolean()
        // hide_register is read a second time here, so FeatureFlags.isHideRegister and
        // OemBuildParams.hideRegister start equal but are separate fields that can diverge later.
        val oemHideRegister =
            context.getString(R.string.hide_register).toBoolean()
        val oemRegistrationUrl = context.getString(R.string.registration_url)
        val webUpdateAccountUrl = context.getString(R.string.web_update_account_url)
        val useBestFront = context.getString(R.string.select_best_front).toBoolean()
        val passwordRecoveryUrl = context.getString(R.string.password_recovery_url)
        // JsonUtils.toIntOrDefault is given 0 as the default; fromValue then maps any number
        // outside -1..4 to Unknown, which the block after oemBuildParams resolves.
        val newsFeedApi = NewsFeedType.fromValue(
            JsonUtils.toIntOrDefault(context.getString(R.string.newsfeed_api), 0)
        )
        val autodownloadPromptCount =
            context.getString(R.string.autodownload_prompt_count).toInt()
        val autodownloadPromptDaysDelay =
            context.getString(R.string.autodownload_prompt_days_delay).toInt()
        val isFreeApp = context.getString(R.string.is_free_app).toBoolean()
        val webUpdateSubscriptionUrl =
            context.getString(R.string.web_update_subscription_url)
        // Must come after featureFlags, since it reads isBookmarksEnabled: when bookmarks are off
        // the library hub page is always skipped, even if skip_library_hub_page is "false".
        val skipLibraryHubPage =
            context.getString(R.string.skip_library_hub_page).toBoolean() ||
                    !featureFlags.isBookmarksEnabled
        val onlineUrl = context.getString(R.string.online_url)
        val onlineButtonTitle = context.getString(R.string.online_button_title)
        val onlineViewLocationStr = context.getString(R.string.onlineview_location)
        // The location resource is an index into OnlineViewLocation entries; fromValue falls back
        // to Unknown for anything that is not a valid index.
        val onlineViewLocation = OnlineViewLocation.fromValue(onlineViewLocationStr)
        val onlineViewParams =
            OnlineViewParams(onlineUrl, onlineButtonTitle, onlineViewLocation)
        val manageDevicesUrl =
            context.getString(R.string.manage_devices_url)
        val checkDownloadLicense =
            context.getString(R.string.check_download_license).toBoolean()
        val showGdprConsentBanner =
            context.getString(R.string.show_gdpr_consent_banner).toBoolean()
        val isPopupArticleViewAllowed =
            context.getString(R.string.is_popup_article_view_allowed).toBoolean()
        val pianoClientId = context.getString(R.string.piano_client_id)
        val pianoClientBaseUrl = context.getString(R.string.piano_client_base_url)
        val brazeApiKey = context.getString(R.string.braze_api_key)
        val gigyaApiKey = context.getString(R.string.gigya_app_id)
        val gigyaScreenSet = context.getString(R.string.gigya_screen_set)
        val gigyaStartScreen = context.getString(R.string.gigya_start_screen)
        val publicationDetailsSupplementsSort = SupplementsSort.fromValue(context.getString(R.string.publication_details_supplements_sort))
        // The first twenty arguments are positional and must follow the OemBuildParams parameter
        // order, several of which share a type (String or Boolean), so a reorder would misassign
        // values silently.
        oemBuildParams = OemBuildParams(
            publisherChannel,
            publisherPushTopicChannel,
            homeCollectionId,
            homeCollectionName,
            mandatoryAuthentication,
            singleTitleMode,
            showFreeIcon,
            showSplashLogin,
            bundlesSupported,
            sampleIssueCids,
            oemUseWebRegistration,
            oemRegistrationUrl,
            webUpdateAccountUrl,
            useBestFront,
            oemHideRegister,
            passwordRecoveryUrl,
            webUpdateSubscriptionUrl,
            newsFeedApi,
            autodownloadPromptCount,
            autodownloadPromptDaysDelay,
            isFreeApp = isFreeApp,
            skipLibraryHubPage = skipLibraryHubPage,
            onlineViewParams = onlineViewParams,
            manageDevicesUrl = manageDevicesUrl,
            showFreeIconOnboarding = showFreeIconOnboarding,
            checkDownloadLicense = checkDownloadLicense,
            showGdprConsentBanner = showGdprConsentBanner,
            isPopupArticleView = isPopupArticleViewAllowed,
            pianoClientId = pianoClientId,
            pianoClientBaseUrl = pianoClientBaseUrl,
            brazeApiKey = brazeApiKey,
            gigyaApiKey = gigyaApiKey,
            gigyaScreenSet = gigyaScreenSet,
            gigyaStartScreen = gigyaStartScreen,
            publicationDetailsSupplementsSort = publicationDetailsSupplementsSort
        )
        // Without an explicit feed type, derive it from the configured collection or channel
        if (oemBuildParams.newsFeedApi == NewsFeedType.Unknown) {
            // The collection id is checked before the channel: with both set, the feed becomes
            // Bookmarks; with only a channel, Channel; with neither, None. This replaces Unknown
            // only, so an explicit feed type from the resource is kept.
            val feedType = when {
                oemBuildParams.homeCollectionId.isNotEmpty() -> NewsFeedType.Bookmarks
                oemBuildParams.publisherChannel.isNotEmpty() -> NewsFeedType.Channel
                else -> NewsFeedType.None
            }
            oemBuildParams.newsFeedApi = feedType
        }
        // Single-title mode always turns onboarding off; this reads oemBuildParams, so it must
        // follow that assignment.
        val enrollInOnboarding =
            context.getString(R.string.enroll_in_onboarding).toBoolean() &&
                    !oemBuildParams.singleTitleMode
        // Split without trimming or lowercasing, unlike the cid lists, so "a, b" yields "a" and "
        // b" with its leading space.
        val interestPlaceholdersOrder =
            context.getString(R.string.onboarding_interest_placeholders_order)
                .split(",")
        val publicationPlaceholdersOrder =
            context.getString(R.string.onboarding_publication_placeholders_order)
                .split(",")
        onboardingSettings = OnboardingSettings(
            enrollInOnboarding,
            interestPlaceholdersOrder,
            publicationPlaceholdersOrder
        )
        // Built entirely from defaults, so every variant field starts at 0.
        experimentSettings = ExperimentSettings()
        val isAdvertisementDisplayEnabled = context.getString(R.string.google_advert).toBoolean()
        advertisementSettings = AdvertisementSettings(isAdvertisementDisplayEnabled)
        // allowAnonymous comes from a bool resource, so it needs no string parsing.
        authorization = Authorization(context.resources.getBoolean(R.bool.allow_anonymous))
        books = Books(context.resources.getBoolean(R.bool.books_enabled))

        // Runs last, after every group is assigned; with locale still null from its declaration,
        // the default Locale and resources stay as they were.
        applyLocale()
    }

    /**
     * Recomputed on each read from the current navigationOptions, appMode and sdkModeOptions,
     * unlike the flags fixed in init. Example: catalog enabled and SDK mode on gives true only if
     * showCatalogButton is true; with SDK mode off it is true whenever the catalog is enabled.
     */
    val isNavigationVisible: Boolean
        get() = navigationOptions.isCatalogEnabled &&
                (!appMode.isSdkMode || sdkModeOptions.showCatalogButton)

    /**
     * Does nothing while locale is null; otherwise it sets the JVM default Locale and pushes it
     * into the context's resources, so resource lookups after this call use the new locale.
     */
    fun applyLocale() {
        locale?.let {
            Locale.setDefault(it)
            val config = Configuration()
            // The Configuration is new and empty apart from the locale, so updateConfiguration
            // receives only the locale change; passing null as the display metrics leaves those
            // unchanged.
            config.locale = locale
            context.resources.updateConfiguration(config, null)
        }
    }

    /**
     * Fills the shared RequestHeaders screen, os and app objects with device and build data; each
     * call replaces them with freshly built JsonObjects.
     */
    fun setupDeviceInfo() {
        with(context) {
            val screenInfo = JsonObject()
            // Divides the real pixel size by AppHelper.density to get density-independent units,
            // truncated by toInt. Example: 1080x2340 pixels at density 2.75 gives 392.7 by 850.9,
            // which is sent as "392x850".
            val screenSizePoint = AppHelper.getRealScreenSize(context)
            val screenDensity = AppHelper.density
            val width = screenSizePoint.x / screenDensity
            val height = screenSizePoint.y / screenDensity
            screenInfo.addProperty("screenSize", "${width.toInt()}x${height.toInt()}")
            // The tablet or mobile label comes from AppHelper.isTablet, separate from the screen
            // size computed above.
            screenInfo.addProperty("type", if (AppHelper.isTablet()) "tablet" else "mobile")
            screenInfo.addProperty("model", Build.MODEL)
            screenInfo.addProperty("vendor", Build.MANUFACTURER)
            screenInfo.addProperty("devicePixelRatio", screenDensity)
            RequestHeaders.screen = screenInfo

            //os information
            val os = JsonObject()
            os.addProperty("name", "Android")
            os.addProperty("version", Build.VERSION.RELEASE.toString())
            RequestHeaders.os = os

            //app information
            val app = JsonObject()
            app.addProperty("name", "native")
            // Uses the app's own package name; the flags value 0 requests no extra package data.
            val packageInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            // longVersionCode exists from API 28 (P); older devices fall back to the int
            // versionCode widened to Long, so both paths give the same number for codes that fit
            // in an Int.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
            app.addProperty("version", versionCode.toString())
            app.addProperty("majorVersion", "6.4")
            // Joins the normalized language and the country with a hyphen, then lowercases the
            // whole value with the default locale. Example: if normalize returns "en" and the
            // country is "US", acceptLanguage is "en-us".
            val lang = "${LocaleNormalizer.normalize(Locale.getDefault().language)}-${Locale.getDefault().country}"
            app.addProperty("acceptLanguage", lang.lowercase(Locale.getDefault()))
            app.addProperty("touchSupported", true)
            // Because this runs from the first init, the headers reflect the default Locale at
            // construction, before applyLocale could change it.
            RequestHeaders.app = app
        }
    }

    /**
     * isSdkMode and isSdkSimplifiedMode are var, but the flags derived from them in init are fixed
     * at construction; changing them later affects only getters such as isNavigationVisible.
     */
    data class AppMode(
        val isSmartEdition: Boolean,
        val isInstantApp: Boolean,
        val isOfflineMode: Boolean,
        var isSdkMode: Boolean,
        var isSdkSimplifiedMode: Boolean
    )

    /**
     * forceWakeLock is never passed by the init block, so it stays false unless set afterwards;
     * exitButtonText and authType have no defaults and must always be supplied.
     */
    data class SdkModeOptions(
        var allowAddAccount: Boolean = true,
        var disableSuggestInstallPressReader: Boolean = false,
        var showExitButton: Boolean = false,
        var showHomeFeedButton: Boolean = false,
        var showCatalogButton: Boolean = false,
        var showMyLibraryButton: Boolean = false,
        var showAccountsButton: Boolean = false,
        var showSettingsButton: Boolean = false,
        var showBookmarksButton: Boolean = false,
        var exitButtonText: String?,
        var forceWakeLock: Boolean = false,
        var authType: AuthType?
    )

    /**
     * All fields are mutable vars with defaults, so a FeatureFlags built without arguments has
     * most features off but isRadioSupported, showIssuesAutoCleanupOption, isIapAllowed and
     * rateUsPromptDisabled on.
     */
    data class FeatureFlags(
        var isSmartFlowEnabled: Boolean = false,
        var isInterestSearchEnabled: Boolean = false,
        var isArticleSearchV2Enabled: Boolean = false,
        var isSmartSearchEnabled: Boolean = false,
        var isNewsfeedEnabled: Boolean = false,
        var isBookmarksEnabled: Boolean = false,
        var isBookmarksDialogEnabled: Boolean = false,
        var isBookmarksPageSetsEnabled: Boolean = false,
        var isOpinionEnabled: Boolean = false,
        var isGooglePlayEnabled: Boolean = false,
        var isUserChannelEnabled: Boolean = false,
        var isHideSharing: Boolean = false,
        var isVoteEnabled: Boolean = false,
        var isCommentsEnabled: Boolean = false,
        var isHotspotsEnable: Boolean = false,
        var isBeaconsEnabled: Boolean = false,
        var isTranslateEnabled: Boolean = false,
        var isSocialSigninEnabled: Boolean = false,
        var isPianoSigninEnabled: Boolean = false,
        var isGigyaEnabled: Boolean = false,
        var isFavouriteEnabled: Boolean = false,
        var isRadioSupported: Boolean = true,
        var screenshotDisabledCids: List<String> = emptyList(),
        var isHideRegister: Boolean = false,
        var isShowCustomerSupport: Boolean = false,
        var isThemeSwitchingEnabled: Boolean = false,
        var isNewPaymentFlowEnabled: Boolean = false,
        var useSystemRateUs: Boolean = false,
        var hyphenationDisabled: Boolean = false,
        var showIssuesAutoCleanupOption: Boolean = true,
        var isIapAllowed: Boolean = true,
        var rateUsPromptDisabled: Boolean = true
    )

    /**
     * Holds the visibility switches already combined with mode and Play services checks in init,
     * so readers do not need to repeat those checks.
     */
    data class NavigationOptions(
        var isHelpEnabled: Boolean = false,
        var isOpinionTrends: Boolean = false,
        var isHotSpotMapEnabled: Boolean = false,
        var isSettingsToolbarEnabled: Boolean = false,
        var isCatalogEnabled: Boolean = false
    )

    /**
     * Has no defaults, so every field must be given; updateInterval is the build-dependent value,
     * not a resource.
     */
    data class CatalogSettings(
        var defaultAppPanel: Int,
        var booksSection: Boolean,
        var usePublicationDetailsAsOrderView: Boolean,
        var presentIssueAsExemplar: Boolean,
        var nonContextualSearchEnabled: Boolean,
        var issueOpenOrderIfNotDownloaded: Boolean,
        var issueOpenOrderAllowDirectOpen: Boolean,
        var updateInterval: Int,
        var issueBalanceAlert: Int,
        var cidPrivilege: String,
        var isShowTrialAlert: Boolean
    )

    /**
     * autoCleanupDefault defaults to -1 here, but the init block always overwrites it with the
     * parsed resource value.
     */
    data class SettingsOption(
        var isInfoEnabled: Boolean = false,
        var isTipsEnabled: Boolean = false,
        var isDataStoragePathEnabled: Boolean = false,
        var isBackgroundUpdatesEnabled: Boolean = false,
        var isSmartZoomEnabled: Boolean = false,
        var isFullscreenEnabled: Boolean = false,
        var isFullscreenHighlightsEnabled: Boolean = false,
        var isPostponeSleepEnabled: Boolean = false,
        var prefFeedbackEmail: String? = null,
        var prefFeedbackPhoneNumber: String? = null,
        var autoCleanupDefault: Int = -1,
        var isAccountManagementEnabled: Boolean = false,
        var isDeviceAccountManagementEnabled: Boolean = false,
        var isSubscriptionManagementEnabled: Boolean = false,
        var isRadioSupport: Boolean = false,
        var isLocalTTSAvailable: Boolean = false,
        var isSubscriptionChangeAllowed: Boolean = false,
        var isCreditCardManagementEnabled: Boolean = false,
        var showTimeLimitedLicenseDialog: Boolean = false
    )

    data class AnalyticsSettings(
        var isEnableGoogleAnalytics: Boolean = false,
        var googleAnalyticsWebId: String? = null
    )

    data class AboutInfoSettings(
        var facebookUrl: String? = null,
        var twitterUrl: String? = null,
        var instagramUrl: String? = null,
        var youtubeUrl: String? = null,
        var privacyPolicyUrl: String? = null,
        var legalUrl: String? = null
    )

    /**
     * isNavigationPanelEnabled, showBookmarkSection, openArticleInSeparateViewController and
     * isZoomInOnPageViewSwitchEnabled default to true; the rest of the Booleans default to false,
     * except isAddWatermark.
     */
    data class ReadingSettings(
        var minArticleWidth: Int = 0,
        var isAddWatermark: Boolean = true,
        var watermarkFormat: String = "",
        var isArticleToolbarPageViewButtonEnabled: Boolean = false,
        var isArticleToolbarListenButtonEnabled: Boolean = false,
        var isArticleToolbarCopyEnabled: Boolean = false,
        var isArticleHashsymbolInHashtagEnabled: Boolean = false,
        var isArticleOnlineShowByLine: Boolean = false,
        var isOfflineActionsSupported: Boolean = false,
        var showSimilarArticle: Boolean = false,
        var isNavigationPanelEnabled: Boolean = true,
        var showBookmarkSection: Boolean = true,
        var addCornerPageMenu: Boolean = false,
        var showLongTapMenuForEmptyArticle: Boolean = false,
        var openArticleInSeparateViewController: Boolean = true,
        var singleTapZoomDefault: Boolean = false,
        var showSection: Boolean = false,
        var channelFeedArticleAccessMode: ArticleAccessMode = ArticleAccessMode.Free,
        var channelFeedArticleAccessModeTrial: Boolean = false,
        var localTTSDefault: Boolean = false,
        var isZoomInOnPageViewSwitchEnabled: Boolean = true,
        var pageviewImpressionThreshold: Int = 5000
    )

    data class PublicationsHubBannersSettings(
        var publicationsHubBannersOrder: String,
    )

    /**
     * newsFeedApi is a var so that init can replace Unknown with a derived type after
     * construction; its default here is None, not Unknown.
     */
    data class OemBuildParams(
        var publisherChannel: String = "",
        var publisherPushTopicChannel: String = "",
        var homeCollectionId: String = "",
        var homeCollectionName: String = "",
        var mandatoryAuthorization: Boolean = false,
        var singleTitleMode: Boolean = false,
        var showFreeIcon: Boolean = false,
        var showSplashLogin: Boolean = false,
        var bundlesSupported: Boolean = false,
        var sampleIssuesCids: List<String> = emptyList(),
        var useWebRegistration: Boolean = false,
        var registrationUrl: String = "",
        var updateAccountUrl: String = "",
        var selectBestFrontImage: Boolean = false,
        var hideRegister: Boolean = false,
        var passwordRecoveryUrl: String = "",
        var webUpdateSubscriptionUrl: String = "",
        var newsFeedApi: NewsFeedType = NewsFeedType.None,
        var autodownloadPromptCount: Int = 0,
        var autodownloadPromptDaysDelay: Int = 0,
        var isFreeApp: Boolean = false,
        var skipLibraryHubPage: Boolean = false,
        var onlineViewParams: OnlineViewParams = OnlineViewParams(
            "",
            "",
            OnlineViewLocation.Unknown
        ),
        var manageDevicesUrl: String = "",
        var showFreeIconOnboarding: Boolean = false,
        var checkDownloadLicense: Boolean = false,
        var showGdprConsentBanner: Boolean = false,
        var isPopupArticleView: Boolean = false,
        var pianoClientId: String = "",
        var pianoClientBaseUrl: String = "",
        var brazeApiKey: String = "",
        var gigyaApiKey: String = "",
        var gigyaScreenSet: String = "",
        var gigyaStartScreen: String = "",
        var publicationDetailsSupplementsSort: SupplementsSort = SupplementsSort.Privilege
    )

    /**
     * isOnboardingSupported receives enrollInOnboarding, which is already false in single-title
     * mode.
     */
    data class OnboardingSettings(
        var isOnboardingSupported: Boolean = false,
        var interestPlaceholdersOrder: List<String> = emptyList(),
        var publicationPlaceholdersOrder: List<String> = emptyList()
    )

    /**
     * No resource feeds these variant numbers; they stay 0 unless changed after construction.
     */
    data class ExperimentSettings(
        var signInTextsVariant: Int = 0,
        var onboardingBannerTextsVariant: Int = 0,
        var publicationDetailsSubscribeButtonText: Int = 0
    )

    data class AdvertisementSettings(var isAdvertisementDisplayEnabled: Boolean = false)

    data class Authorization(@JvmField var allowAnonymous: Boolean = false)

    data class Books(@JvmField var enabled: Boolean = false)

    /**
     * Groups the online view URL, button title and location; OemBuildParams defaults to empty
     * strings with an Unknown location.
     */
    data class OnlineViewParams(
        var onlineViewUrl: String,
        var onlineViewTitle: String,
        var location: OnlineViewLocation,
    )

    companion object {
        var sharedString: String? = null
    }

    /**
     * fromValue maps by ordinal, so reordering or inserting entries changes what each resource
     * number means.
     */
    enum class OnlineViewLocation {
        More,
        About,
        Unknown;

        companion object {
            /**
             * Parses the string and indexes values(): "0" gives More and "1" gives About. A
             * non-number throws NumberFormatException and an out-of-range index such as "5" or
             * "-1" throws an index error; both are caught and give Unknown.
             */
            fun fromValue(value: String): OnlineViewLocation = try {
                values()[value.toInt()]
            } catch (e: Exception) {
                Unknown
            }
        }
    }

    /**
     * Unknown (-1) marks a feed type that was not recognized, which init then derives; None (0)
     * means no feed.
     */
    enum class NewsFeedType(val value: Int) {
        Unknown(-1),
        None(0),
        HomeFeed(1),
        PublicationsRSSFeed(2),
        Channel(3),
        Bookmarks(4);

        companion object {
            /**
             * Looks up by the value field, not the ordinal, and returns Unknown for any number not
             * listed.
             */
            fun fromValue(value: Int): NewsFeedType {
                for (entry in values()) {
                    if (entry.value == value)
                        return entry
                }
                return Unknown
            }
        }
    }

    /**
     * Unlike the other enums, its lookup returns null for an unlisted value rather than a fallback
     * entry.
     */
    enum class AuthType(val value: Int) {
        JWT(0),
        ServiceName(1);

        companion object {
            /**
             * A null result here makes the !! in init throw, so only 0 (JWT) or 1 (ServiceName)
             * lets construction finish.
             */
            fun fromValue(value: Int): AuthType? {
                for (entry in values()) {
                    if (entry.value == value)
                        return entry
                }
                return null
            }
        }
    }

    /**
     * Free doubles as the fallback, so an unlisted number cannot be told apart from an explicit 0
     * after mapping.
     */
    enum class ArticleAccessMode(val value: Int) {
        Free(0),
        RequiresLogin(1),
        RequiresSubscription(2);

        companion object {
            /**
             * Linear search by value; anything other than 0, 1 or 2 returns Free.
             */
            fun fromValue(value: Int): ArticleAccessMode {
                for (entry in values()) {
                    if (entry.value == value) {
                        return entry
                    }
                }
                return Free
            }
        }
    }

    /**
     * Matches on the lowercase value strings, case-sensitively.
     */
    enum class SupplementsSort(val value: String) {
        Date("date"),
        Privilege("privilege");

        companion object {
            /**
             * first throws NoSuchElementException when no entry matches, and the catch turns that
             * into Privilege. Example: "date" gives Date, while "Date" or an empty value gives
             * Privilege.
             */
            fun fromValue(value: String) = try {
                values().first { value == it.value }
            } catch (ex: Exception) {
                Privilege
            }
        }
    }

    /**
     * Both fields come from substring checks on app_id; both can be true only if app_id contains
     * both fragments.
     */
    data class AppBuild(val isFirstPartnerBuild: Boolean, val isSecondPartnerBuild: Boolean)
}
