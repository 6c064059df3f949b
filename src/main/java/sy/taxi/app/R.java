package sy.taxi.app;

/** App resource IDs. */
public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int tsAccent = 2130904355;

        public static int tsBg = 2130904356;

        public static int tsBtnDisabled = 2130904357;

        public static int tsBtnRadius = 2130904358;

        public static int tsBtnShine = 2130904359;

        public static int tsCardRadius = 2130904360;

        public static int tsChip = 2130904361;

        public static int tsDanger = 2130904362;

        public static int tsDangerBg = 2130904363;

        public static int tsGradEnd = 2130904364;

        public static int tsGradStart = 2130904365;

        public static int tsHeaderEnd = 2130904366;

        public static int tsHeaderMid = 2130904367;

        public static int tsHeaderStart = 2130904368;

        public static int tsHeaderSub = 2130904369;

        public static int tsIconTint = 2130904370;

        public static int tsMuted = 2130904371;

        public static int tsOk = 2130904372;

        public static int tsOkBg = 2130904373;

        public static int tsOnHeader = 2130904374;

        public static int tsOnPrimary = 2130904375;

        public static int tsOutline = 2130904376;

        public static int tsPrimary = 2130904377;

        public static int tsPrimaryDeep = 2130904378;

        public static int tsPrimaryLight = 2130904379;

        public static int tsPrimaryWash = 2130904380;

        public static int tsSurface = 2130904381;

        public static int tsSurface2 = 2130904382;

        public static int tsText = 2130904383;
    }

    public static final class color {
        private color() {
        }

        public static int acc_whatsapp = 2131034137;

        public static int acc_whatsapp_deep = 2131034138;

        public static int amber = 2131034141;

        public static int amber_deep = 2131034142;

        public static int amber_wash = 2131034143;

        public static int danger = 2131034175;

        public static int danger_wash = 2131034176;

        public static int f49_today_ink = 2131034221;

        public static int f49_today_wash = 2131034222;

        public static int gold_light = 2131034225;

        public static int info = 2131034228;

        public static int ink = 2131034229;

        public static int ink_soft = 2131034230;

        public static int line = 2131034231;

        public static int night = 2131034891;

        public static int night_2 = 2131034892;

        public static int night_3 = 2131034893;

        public static int ok = 2131034896;

        public static int ok_wash = 2131034897;

        public static int on_gold = 2131034898;

        public static int paper = 2131034899;

        public static int surface = 2131034914;

        public static int surface_alt = 2131034915;

        public static int ts413_fresh_dark_accent = 2131034924;

        public static int ts413_fresh_dark_bg = 2131034925;

        public static int ts413_fresh_dark_btn_disabled = 2131034926;

        public static int ts413_fresh_dark_btn_shine = 2131034927;

        public static int ts413_fresh_dark_chip = 2131034928;

        public static int ts413_fresh_dark_danger = 2131034929;

        public static int ts413_fresh_dark_danger_bg = 2131034930;

        public static int ts413_fresh_dark_grad_end = 2131034931;

        public static int ts413_fresh_dark_grad_start = 2131034932;

        public static int ts413_fresh_dark_header_end = 2131034933;

        public static int ts413_fresh_dark_header_mid = 2131034934;

        public static int ts413_fresh_dark_header_start = 2131034935;

        public static int ts413_fresh_dark_header_sub = 2131034936;

        public static int ts413_fresh_dark_muted = 2131034937;

        public static int ts413_fresh_dark_ok = 2131034938;

        public static int ts413_fresh_dark_ok_bg = 2131034939;

        public static int ts413_fresh_dark_on_header = 2131034940;

        public static int ts413_fresh_dark_on_primary = 2131034941;

        public static int ts413_fresh_dark_outline = 2131034942;

        public static int ts413_fresh_dark_primary = 2131034943;

        public static int ts413_fresh_dark_primary_deep = 2131034944;

        public static int ts413_fresh_dark_primary_light = 2131034945;

        public static int ts413_fresh_dark_primary_wash = 2131034946;

        public static int ts413_fresh_dark_surface = 2131034947;

        public static int ts413_fresh_dark_surface2 = 2131034948;

        public static int ts413_fresh_dark_text = 2131034949;

        public static int ts413_fresh_light_accent = 2131034950;

        public static int ts413_fresh_light_bg = 2131034951;

        public static int ts413_fresh_light_btn_disabled = 2131034952;

        public static int ts413_fresh_light_btn_shine = 2131034953;

        public static int ts413_fresh_light_chip = 2131034954;

        public static int ts413_fresh_light_danger = 2131034955;

        public static int ts413_fresh_light_danger_bg = 2131034956;

        public static int ts413_fresh_light_grad_end = 2131034957;

        public static int ts413_fresh_light_grad_start = 2131034958;

        public static int ts413_fresh_light_header_end = 2131034959;

        public static int ts413_fresh_light_header_mid = 2131034960;

        public static int ts413_fresh_light_header_start = 2131034961;

        public static int ts413_fresh_light_header_sub = 2131034962;

        public static int ts413_fresh_light_muted = 2131034963;

        public static int ts413_fresh_light_ok = 2131034964;

        public static int ts413_fresh_light_ok_bg = 2131034965;

        public static int ts413_fresh_light_on_header = 2131034966;

        public static int ts413_fresh_light_on_primary = 2131034967;

        public static int ts413_fresh_light_outline = 2131034968;

        public static int ts413_fresh_light_primary = 2131034969;

        public static int ts413_fresh_light_primary_deep = 2131034970;

        public static int ts413_fresh_light_primary_light = 2131034971;

        public static int ts413_fresh_light_primary_wash = 2131034972;

        public static int ts413_fresh_light_surface = 2131034973;

        public static int ts413_fresh_light_surface2 = 2131034974;

        public static int ts413_fresh_light_text = 2131034975;

        public static int ts413_gold_dark_accent = 2131034976;

        public static int ts413_gold_dark_bg = 2131034977;

        public static int ts413_gold_dark_btn_disabled = 2131034978;

        public static int ts413_gold_dark_btn_shine = 2131034979;

        public static int ts413_gold_dark_chip = 2131034980;

        public static int ts413_gold_dark_danger = 2131034981;

        public static int ts413_gold_dark_danger_bg = 2131034982;

        public static int ts413_gold_dark_grad_end = 2131034983;

        public static int ts413_gold_dark_grad_start = 2131034984;

        public static int ts413_gold_dark_header_end = 2131034985;

        public static int ts413_gold_dark_header_mid = 2131034986;

        public static int ts413_gold_dark_header_start = 2131034987;

        public static int ts413_gold_dark_header_sub = 2131034988;

        public static int ts413_gold_dark_muted = 2131034989;

        public static int ts413_gold_dark_ok = 2131034990;

        public static int ts413_gold_dark_ok_bg = 2131034991;

        public static int ts413_gold_dark_on_header = 2131034992;

        public static int ts413_gold_dark_on_primary = 2131034993;

        public static int ts413_gold_dark_outline = 2131034994;

        public static int ts413_gold_dark_primary = 2131034995;

        public static int ts413_gold_dark_primary_deep = 2131034996;

        public static int ts413_gold_dark_primary_light = 2131034997;

        public static int ts413_gold_dark_primary_wash = 2131034998;

        public static int ts413_gold_dark_surface = 2131034999;

        public static int ts413_gold_dark_surface2 = 2131035000;

        public static int ts413_gold_dark_text = 2131035001;

        public static int ts413_gold_light_accent = 2131035002;

        public static int ts413_gold_light_bg = 2131035003;

        public static int ts413_gold_light_btn_disabled = 2131035004;

        public static int ts413_gold_light_btn_shine = 2131035005;

        public static int ts413_gold_light_chip = 2131035006;

        public static int ts413_gold_light_danger = 2131035007;

        public static int ts413_gold_light_danger_bg = 2131035008;

        public static int ts413_gold_light_grad_end = 2131035009;

        public static int ts413_gold_light_grad_start = 2131035010;

        public static int ts413_gold_light_header_end = 2131035011;

        public static int ts413_gold_light_header_mid = 2131035012;

        public static int ts413_gold_light_header_start = 2131035013;

        public static int ts413_gold_light_header_sub = 2131035014;

        public static int ts413_gold_light_muted = 2131035015;

        public static int ts413_gold_light_ok = 2131035016;

        public static int ts413_gold_light_ok_bg = 2131035017;

        public static int ts413_gold_light_on_header = 2131035018;

        public static int ts413_gold_light_on_primary = 2131035019;

        public static int ts413_gold_light_outline = 2131035020;

        public static int ts413_gold_light_primary = 2131035021;

        public static int ts413_gold_light_primary_deep = 2131035022;

        public static int ts413_gold_light_primary_light = 2131035023;

        public static int ts413_gold_light_primary_wash = 2131035024;

        public static int ts413_gold_light_surface = 2131035025;

        public static int ts413_gold_light_surface2 = 2131035026;

        public static int ts413_gold_light_text = 2131035027;

        public static int white = 2131035028;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int acc_bg_note = 2131165343;

        public static int bg_badge = 2131165346;

        public static int bg_bubble_mine = 2131165347;

        public static int bg_bubble_theirs = 2131165348;

        public static int bg_card = 2131165349;

        public static int bg_chip = 2131165350;

        public static int bg_dot_from = 2131165351;

        public static int bg_dot_to = 2131165352;

        public static int bg_field = 2131165353;

        public static int bg_flag_ghost = 2131165354;

        public static int bg_float_card = 2131165355;

        public static int bg_gold_metal = 2131165356;

        public static int bg_handle = 2131165357;

        public static int bg_header = 2131165358;

        public static int bg_icon_btn = 2131165359;

        public static int bg_pill_amber = 2131165360;

        public static int bg_pill_green = 2131165361;

        public static int bg_pill_red = 2131165362;

        public static int bg_sheet = 2131165363;

        public static int bg_tile_gold = 2131165364;

        public static int bg_tile_navy = 2131165365;

        public static int btn_gold = 2131165371;

        public static int d48_step_bar = 2131165397;

        public static int ic_back = 2131165406;

        public static int ic_bell = 2131165407;

        public static int ic_cargo = 2131165414;

        public static int ic_chat = 2131165415;

        public static int ic_check = 2131165416;

        public static int ic_clock = 2131165418;

        public static int ic_close = 2131165420;

        public static int ic_comfort = 2131165421;

        public static int ic_ebike = 2131165422;

        public static int ic_flag = 2131165423;

        public static int ic_flag_syria = 2131165424;

        public static int ic_globe = 2131165425;

        public static int ic_gps = 2131165426;

        public static int ic_home = 2131165427;

        public static int ic_intercity = 2131165428;

        public static int ic_launcher = 2131165430;

        public static int ic_launcher_background = 2131165431;

        public static int ic_launcher_foreground = 2131165432;

        public static int ic_launcher_monochrome = 2131165433;

        public static int ic_layers = 2131165434;

        public static int ic_logout = 2131165435;

        public static int ic_menu = 2131165439;

        public static int ic_mic = 2131165444;

        public static int ic_moto = 2131165445;

        public static int ic_moving = 2131165446;

        public static int ic_pause = 2131165451;

        public static int ic_phone = 2131165452;

        public static int ic_pin = 2131165453;

        public static int ic_play = 2131165454;

        public static int ic_qr = 2131165455;

        public static int ic_route = 2131165456;

        public static int ic_search = 2131165457;

        public static int ic_share = 2131165459;

        public static int ic_shipping = 2131165460;

        public static int ic_sliders = 2131165461;

        public static int ic_star = 2131165462;

        public static int ic_stop = 2131165463;

        public static int ic_taxi = 2131165464;

        public static int ic_taxi_plus = 2131165465;

        public static int ic_trash = 2131165466;

        public static int ic_truck = 2131165467;

        public static int ic_user = 2131165468;

        public static int ic_wallet = 2131165469;

        public static int r413_bg_badge = 2131165574;

        public static int r413_bg_card = 2131165575;

        public static int r413_bg_card_selected = 2131165576;

        public static int r413_bg_chip = 2131165577;

        public static int r413_bg_circle = 2131165578;

        public static int r413_bg_circle_on = 2131165579;

        public static int r413_bg_danger = 2131165580;

        public static int r413_bg_field = 2131165581;

        public static int r413_bg_handle = 2131165582;

        public static int r413_bg_icon_tile = 2131165583;

        public static int r413_bg_icon_tile_on = 2131165584;

        public static int r413_bg_photo = 2131165585;

        public static int r413_bg_pill_primary = 2131165586;

        public static int r413_bg_pill_surface2 = 2131165587;

        public static int r413_bg_plate = 2131165588;

        public static int r413_bg_plate_band = 2131165589;

        public static int r413_bg_sheet = 2131165590;

        public static int r413_bg_tag_accent = 2131165591;

        public static int r413_bg_tag_muted = 2131165592;

        public static int r413_bg_tag_primary = 2131165593;

        public static int r413_bg_topbar = 2131165594;

        public static int r413_bg_verified = 2131165595;

        public static int r413_dot_from = 2131165596;

        public static int r413_dot_to = 2131165597;

        public static int r413_ic_shield = 2131165598;

        public static int r413_ic_swap = 2131165599;
    }

    public static final class id {
        private id() {
        }

        public static int aboutButton = 2131230734;

        public static int aboutPage = 2131230735;

        public static int aboutSections = 2131230736;

        public static int aboutUpdateButton = 2131230737;

        public static int aboutUpdateCard = 2131230738;

        public static int aboutUpdateText = 2131230739;

        public static int aboutVersion = 2131230740;

        public static int aboutWaCard = 2131230741;

        public static int aboutWaText = 2131230742;

        public static int aboutWhatsApp = 2131230743;

        public static int acceptButton = 2131230745;

        public static int acceptOffer = 2131230746;

        public static int accountBox = 2131230780;

        public static int accountText = 2131230781;

        public static int activeDestText = 2131230803;

        public static int activeDetail = 2131230804;

        public static int activeFee = 2131230805;

        public static int activePickupText = 2131230806;

        public static int activePrice = 2131230807;

        public static int activeRideCard = 2131230808;

        public static int activeTitle = 2131230809;

        public static int activeVoice = 2131230810;

        public static int amountText = 2131230820;

        public static int availabilitySwitch = 2131230832;

        public static int bidSuggested = 2131230838;

        public static int blockBanner = 2131230839;

        public static int bookActions = 2131230841;

        public static int bookCall = 2131230842;

        public static int bookCancel = 2131230843;

        public static int bookDepart = 2131230844;

        public static int bookDeposit = 2131230845;

        public static int bookRemaining = 2131230846;

        public static int bookReserved = 2131230847;

        public static int bookRoute = 2131230848;

        public static int bookSeats = 2131230849;

        public static int bookStatus = 2131230850;

        public static int brandText = 2131230856;

        public static int breakdownText = 2131230857;

        public static int callButton = 2131230865;

        public static int callDriverButton = 2131230866;

        public static int cancelButton = 2131230868;

        public static int cancelFee = 2131230869;

        public static int carColorInput = 2131230871;

        public static int carMakeInput = 2131230872;

        public static int carModelInput = 2131230873;

        public static int carYearInput = 2131230874;

        public static int cargoInput = 2131230875;

        public static int chatBack = 2131230885;

        public static int chatClosed = 2131230886;

        public static int chatDriverBadge = 2131230887;

        public static int chatDriverBox = 2131230888;

        public static int chatDriverButton = 2131230889;

        public static int chatEmpty = 2131230890;

        public static int chatInput = 2131230891;

        public static int chatList = 2131230892;

        public static int chatMic = 2131230893;

        public static int chatPreview = 2131230894;

        public static int chatPreviewText = 2131230895;

        public static int chatProgress = 2131230896;

        public static int chatRiderBadge = 2131230897;

        public static int chatRiderBox = 2131230898;

        public static int chatRiderButton = 2131230899;

        public static int chatSend = 2131230900;

        public static int chatTitle = 2131230901;

        public static int chooseButton = 2131230904;

        public static int cityInput = 2131230907;

        public static int clearDest = 2131230908;

        public static int clearPickup = 2131230909;

        public static int codeInput = 2131230915;

        public static int conditionSpinner = 2131230918;

        public static int contactButton = 2131230921;

        public static int contactEmail = 2131230922;

        public static int contactHours = 2131230923;

        public static int contactOther = 2131230924;

        public static int contactPage = 2131230925;

        public static int contactPhone = 2131230926;

        public static int contactRow = 2131230927;

        public static int contactSections = 2131230928;

        public static int contactWaIntro = 2131230929;

        public static int contactWaMissing = 2131230930;

        public static int contactWaSub = 2131230931;

        public static int contactWhatsApp = 2131230932;

        public static int copyButton = 2131230939;

        public static int customerText = 2131230946;

        public static int deadlineText = 2131230950;

        public static int declineButton = 2131230953;

        public static int departButton = 2131230957;

        public static int destRow = 2131230964;

        public static int destText = 2131230965;

        public static int detailCard = 2131230966;

        public static int detailText = 2131230967;

        public static int detailsButton = 2131230968;

        public static int dispatchText = 2131230977;

        public static int dlgDeposit = 2131230978;

        public static int dlgDepositHint = 2131230979;

        public static int dlgInfo = 2131230980;

        public static int dlgNotes = 2131230981;

        public static int dlgPayCash = 2131230982;

        public static int dlgPayGroup = 2131230983;

        public static int dlgPayQr = 2131230984;

        public static int dlgPolicy = 2131230985;

        public static int dlgRoute = 2131230986;

        public static int dlgSeats = 2131230987;

        public static int dlgSeatsBox = 2131230988;

        public static int dlgSeatsMax = 2131230989;

        public static int dlgSeatsMinus = 2131230990;

        public static int dlgSeatsPlus = 2131230991;

        public static int dlgTotal = 2131230992;

        public static int driverCar = 2131231001;

        public static int driverCarPhoto = 2131231002;

        public static int driverCard = 2131231003;

        public static int driverName = 2131231004;

        public static int driverPhoto = 2131231005;

        public static int driverRating = 2131231006;

        public static int driverVerified = 2131231007;

        public static int driversCount = 2131231008;

        public static int emptyCard = 2131231019;

        public static int errorCard = 2131231024;

        public static int errorText = 2131231025;

        public static int etaBox = 2131231027;

        public static int etaLabel = 2131231028;

        public static int etaMinutes = 2131231029;

        public static int etaSub = 2131231030;

        public static int etaText = 2131231031;

        public static int f49Chips = 2131231035;

        public static int f49ChipsScroll = 2131231036;

        public static int f49DueAmount = 2131231037;

        public static int f49DueCountdown = 2131231038;

        public static int f49DueDate = 2131231039;

        public static int f49DueIcon = 2131231040;

        public static int f49DueList = 2131231041;

        public static int f49DuePay = 2131231042;

        public static int f49DueRoot = 2131231043;

        public static int f49DueTitle = 2131231044;

        public static int f49PayHint = 2131231045;

        public static int f49PayShamButton = 2131231046;

        public static int f49ProfileBanner = 2131231047;

        public static int f49ProfileBannerButton = 2131231048;

        public static int f49ProfileBannerText = 2131231049;

        public static int f49RangeText = 2131231050;

        public static int f49RidesHeader = 2131231051;

        public static int f49SummaryText = 2131231052;

        public static int fareBox = 2131231054;

        public static int fareMetaRow = 2131231055;

        public static int fareText = 2131231056;

        public static int feeText = 2131231057;

        public static int feesAllValue = 2131231058;

        public static int feesBack = 2131231059;

        public static int feesNotice = 2131231060;

        public static int feesNoticeText = 2131231061;

        public static int feesProgress = 2131231062;

        public static int feesScroll = 2131231063;

        public static int feesSwipe = 2131231064;

        public static int femaleSwitch = 2131231065;

        public static int forgotButton = 2131231079;

        public static int formError = 2131231080;

        public static int formFooter = 2131231081;

        public static int formSection = 2131231082;

        public static int fullNameInput = 2131231085;

        public static int genderBox = 2131231087;

        public static int genderError = 2131231088;

        public static int genderFemale = 2131231089;

        public static int genderGroup = 2131231090;

        public static int genderMale = 2131231091;

        public static int genderNone = 2131231092;

        public static int gpsButton = 2131231096;

        public static int gpsText = 2131231097;

        public static int helpBack = 2131231104;

        public static int helpButton = 2131231105;

        public static int helpChips = 2131231106;

        public static int helpInput = 2131231107;

        public static int helpLog = 2131231108;

        public static int helpScroll = 2131231109;

        public static int helpSend = 2131231110;

        public static int heroAvatar = 2131231111;

        public static int heroBest = 2131231112;

        public static int heroCar = 2131231113;

        public static int heroFrame = 2131231114;

        public static int heroPhoto = 2131231115;

        public static int historyCard = 2131231118;

        public static int historyScroll = 2131231119;

        public static int historyTable = 2131231120;

        public static int holderText = 2131231121;

        public static int infoBack = 2131231137;

        public static int infoIcon = 2131231138;

        public static int infoProgress = 2131231139;

        public static int infoScroll = 2131231140;

        public static int infoSectionCard = 2131231141;

        public static int infoSectionTitle = 2131231142;

        public static int infoSubtitle = 2131231143;

        public static int infoTabAbout = 2131231144;

        public static int infoTabContact = 2131231145;

        public static int infoTitle = 2131231146;

        public static int intercityBox = 2131231149;

        public static int intercityCheck = 2131231150;

        public static int introCard = 2131231151;

        public static int introText = 2131231152;

        public static int invoiceCard = 2131231154;

        public static int invoiceNoText = 2131231155;

        public static int kpiEarned = 2131231162;

        public static int kpiFees = 2131231163;

        public static int kpiFeesSub = 2131231164;

        public static int kpiFeesTile = 2131231165;

        public static int kpiRating = 2131231166;

        public static int kpiRatingSub = 2131231167;

        public static int kpiRides = 2131231168;

        public static int kpiScroll = 2131231169;

        public static int kpiUnpaid = 2131231170;

        public static int kpiUnpaidTile = 2131231171;

        public static int labelCarColor = 2131231172;

        public static int labelCarMake = 2131231173;

        public static int labelCarModel = 2131231174;

        public static int labelCarYear = 2131231175;

        public static int labelCargo = 2131231176;

        public static int labelCity = 2131231177;

        public static int labelCondition = 2131231178;

        public static int labelFullName = 2131231179;

        public static int labelGender = 2131231180;

        public static int labelLicense = 2131231181;

        public static int labelNationalId = 2131231182;

        public static int labelPhoto = 2131231183;

        public static int labelPlate = 2131231184;

        public static int labelSeats = 2131231185;

        public static int labelVehicleType = 2131231186;

        public static int langButton = 2131231188;

        public static int languageButton = 2131231189;

        public static int languageText = 2131231190;

        public static int licenseInput = 2131231195;

        public static int liveFooter = 2131231202;

        public static int liveMeta = 2131231203;

        public static int livePrice = 2131231204;

        public static int liveRoute = 2131231205;

        public static int liveSection = 2131231206;

        public static int liveStatus = 2131231207;

        public static int liveTag = 2131231208;

        public static int liveVoice = 2131231209;

        public static int loadButton = 2131231210;

        public static int loadErrorBox = 2131231211;

        public static int loadErrorText = 2131231212;

        public static int locateFab = 2131231213;

        public static int lockedCard = 2131231214;

        public static int lockedText = 2131231215;

        public static int map = 2131231217;

        public static int mapStyleButton = 2131231218;

        public static int mapStyleFab = 2131231219;

        public static int mapUi = 2131231220;

        public static int menuButton = 2131231246;

        public static int missingList = 2131231250;

        public static int modeAuto = 2131231251;

        public static int modeGroup = 2131231252;

        public static int modeManual = 2131231253;

        public static int modeText = 2131231254;

        public static int msgBubble = 2131231262;

        public static int msgRow = 2131231263;

        public static int msgText = 2131231264;

        public static int msgTime = 2131231265;

        public static int msgVoice = 2131231266;

        public static int myOfferText = 2131231291;

        public static int nameText = 2131231292;

        public static int nationalIdInput = 2131231293;

        public static int navButton = 2131231294;

        public static int navigateButton = 2131231295;

        public static int negoApply = 2131231303;

        public static int negoBox = 2131231304;

        public static int negoHint = 2131231305;

        public static int negoMinus = 2131231306;

        public static int negoPlus = 2131231307;

        public static int negoPrice = 2131231308;

        public static int negoTap = 2131231309;

        public static int nextInvoiceValue = 2131231313;

        public static int nextRunText = 2131231314;

        public static int notesInput = 2131231320;

        public static int noticeBody = 2131231321;

        public static int noticeCard = 2131231322;

        public static int noticeTitle = 2131231323;

        public static int odBack = 2131231327;

        public static int odContent = 2131231328;

        public static int odMap = 2131231329;

        public static int odMapStyle = 2131231330;

        public static int odProgress = 2131231331;

        public static int odSubtitle = 2131231332;

        public static int odTitle = 2131231333;

        public static int offerBadges = 2131231335;

        public static int offerButton = 2131231336;

        public static int offerCar = 2131231337;

        public static int offerDriver = 2131231338;

        public static int offerFee = 2131231339;

        public static int offerHint = 2131231340;

        public static int offerList = 2131231341;

        public static int offerMessage = 2131231342;

        public static int offerMeta = 2131231343;

        public static int offerMinus = 2131231344;

        public static int offerPhoto = 2131231345;

        public static int offerPlus = 2131231346;

        public static int offerPrice = 2131231347;

        public static int offerPriceInput = 2131231348;

        public static int offerRating = 2131231349;

        public static int offerTag = 2131231350;

        public static int offerTimer = 2131231351;

        public static int offersCount = 2131231352;

        public static int offersLabel = 2131231353;

        public static int openAllDriversButton = 2131231356;

        public static int optionsButton = 2131231371;

        public static int optionsHeader = 2131231372;

        public static int othersCard = 2131231373;

        public static int othersList = 2131231374;

        public static int p49_image_state = 2131231378;

        public static int p49_image_url = 2131231379;

        public static int paidAllValue = 2131231381;

        public static int paidDoneButton = 2131231382;

        public static int panelPublish = 2131231383;

        public static int panelSearch = 2131231384;

        public static int passwordHint = 2131231390;

        public static int passwordInput = 2131231391;

        public static int payAmountText = 2131231395;

        public static int payCard = 2131231396;

        public static int payCashNote = 2131231397;

        public static int payCodeText = 2131231398;

        public static int payDivider = 2131231399;

        public static int payRow = 2131231400;

        public static int payShamCashButton = 2131231401;

        public static int payText = 2131231402;

        public static int payWalletButton = 2131231403;

        public static int pendingBox = 2131231405;

        public static int pendingDot = 2131231406;

        public static int periodText = 2131231408;

        public static int phoneHint = 2131231409;

        public static int phoneInput = 2131231410;

        public static int phoneStepCode = 2131231411;

        public static int phoneStepNumber = 2131231412;

        public static int photoCameraButton = 2131231413;

        public static int photoCard = 2131231414;

        public static int photoGalleryButton = 2131231415;

        public static int photoPreview = 2131231416;

        public static int photoProgress = 2131231417;

        public static int photoStatus = 2131231418;

        public static int pickedText = 2131231419;

        public static int pickupRow = 2131231420;

        public static int pickupText = 2131231421;

        public static int plateBox = 2131231423;

        public static int plateCountry = 2131231424;

        public static int plateInput = 2131231425;

        public static int plateText = 2131231426;

        public static int priceHint = 2131231431;

        public static int priceMinus = 2131231432;

        public static int pricePlus = 2131231433;

        public static int priceTap = 2131231434;

        public static int priceText = 2131231435;

        public static int profileBack = 2131231436;

        public static int profileCancelPhone = 2131231437;

        public static int profileCode = 2131231438;

        public static int profileCodeHint = 2131231439;

        public static int profileConfirmCode = 2131231440;

        public static int profileCountry = 2131231441;

        public static int profileCurrentPhone = 2131231442;

        public static int profileDelete = 2131231443;

        public static int profileEm2Country = 2131231444;

        public static int profileEm2Name = 2131231445;

        public static int profileEm2Phone = 2131231446;

        public static int profileEm2Test = 2131231447;

        public static int profileEm2Title = 2131231448;

        public static int profileEmCountry = 2131231449;

        public static int profileEmName = 2131231450;

        public static int profileEmPhone = 2131231451;

        public static int profileEmTest = 2131231452;

        public static int profileEmail = 2131231453;

        public static int profileFirstName = 2131231454;

        public static int profileForm = 2131231455;

        public static int profileHeaderPhone = 2131231456;

        public static int profileLastName = 2131231457;

        public static int profileLogout = 2131231458;

        public static int profileNewPhone = 2131231459;

        public static int profilePassword = 2131231460;

        public static int profilePassword2 = 2131231461;

        public static int profilePasswordWarn = 2131231462;

        public static int profilePhoto = 2131231463;

        public static int profilePhotoCamera = 2131231464;

        public static int profilePhotoDelete = 2131231465;

        public static int profilePhotoGallery = 2131231466;

        public static int profilePhotoHint = 2131231467;

        public static int profilePhotoProgress = 2131231468;

        public static int profileProgress = 2131231469;

        public static int profileResend = 2131231470;

        public static int profileSave = 2131231471;

        public static int profileSavePassword = 2131231472;

        public static int profileScroll = 2131231473;

        public static int profileSendCode = 2131231474;

        public static int profileTitle = 2131231475;

        public static int profileTogglePassword = 2131231476;

        public static int profileWhatsappHint = 2131231477;

        public static int progress = 2131231478;

        public static int pubButton = 2131231481;

        public static int pubDate = 2131231482;

        public static int pubFrom = 2131231483;

        public static int pubLuggage = 2131231484;

        public static int pubMeeting = 2131231485;

        public static int pubNotes = 2131231486;

        public static int pubPayments = 2131231487;

        public static int pubPricePrivate = 2131231488;

        public static int pubPricePrivateBox = 2131231489;

        public static int pubPriceSeat = 2131231490;

        public static int pubPriceSeatBox = 2131231491;

        public static int pubSeats = 2131231492;

        public static int pubSmoking = 2131231493;

        public static int pubTime = 2131231494;

        public static int pubTo = 2131231495;

        public static int pubTypePrivate = 2131231496;

        public static int pubTypeShared = 2131231497;

        public static int pubWomen = 2131231498;

        public static int qrBox = 2131231499;

        public static int qrImage = 2131231500;

        public static int quickChipRow = 2131231501;

        public static int quickChipScroll = 2131231502;

        public static int radiusSlider = 2131231504;

        public static int radiusValue = 2131231505;

        public static int rateCar = 2131231506;

        public static int rateChip = 2131231507;

        public static int rateComment = 2131231508;

        public static int rateQuestion = 2131231509;

        public static int rateStars = 2131231510;

        public static int rateWord = 2131231511;

        public static int reasonGroup = 2131231513;

        public static int referenceInput = 2131231515;

        public static int regBack = 2131231516;

        public static int regChangeNumber = 2131231517;

        public static int regCity = 2131231518;

        public static int regCode = 2131231519;

        public static int regCodeHint = 2131231520;

        public static int regComplete = 2131231521;

        public static int regCompleteHint = 2131231522;

        public static int regCountry = 2131231523;

        public static int regLogin = 2131231524;

        public static int regName = 2131231525;

        public static int regPassword = 2131231526;

        public static int regPassword2 = 2131231527;

        public static int regPasswordHint = 2131231528;

        public static int regPhone = 2131231529;

        public static int regProgress = 2131231530;

        public static int regResend = 2131231531;

        public static int regScroll = 2131231532;

        public static int regStart = 2131231533;

        public static int regStep = 2131231534;

        public static int regTogglePassword = 2131231535;

        public static int regTypeGroup = 2131231536;

        public static int regVerify = 2131231537;

        public static int regWhatsappHint = 2131231538;

        public static int registerButton = 2131231539;

        public static int rejectOffer = 2131231540;

        public static int reportedCard = 2131231542;

        public static int reportedText = 2131231543;

        public static int requestButton = 2131231544;

        public static int requestList = 2131231545;

        public static int requestsLabel = 2131231546;

        public static int reservedTag = 2131231547;

        public static int resultCard = 2131231548;

        public static int resultIcon = 2131231549;

        public static int resultText = 2131231550;

        public static int resultTitle = 2131231551;

        public static int retryButton = 2131231552;

        public static int rideAsRiderButton = 2131231554;

        public static int rideText = 2131231555;

        public static int ridesCard = 2131231556;

        public static int ridesEmptyText = 2131231557;

        public static int ridesScroll = 2131231558;

        public static int ridesTable = 2131231559;

        public static int ridesText = 2131231560;

        public static int routeCard = 2131231566;

        public static int routeMeta = 2131231567;

        public static int routeText = 2131231568;

        public static int safetyRow = 2131231570;

        public static int saveButton = 2131231571;

        public static int saveLocationButton = 2131231572;

        public static int saveQrButton = 2131231573;

        public static int saveRadiusButton = 2131231574;

        public static int scanButton = 2131231579;

        public static int searchBack = 2131231586;

        public static int searchButton = 2131231587;

        public static int searchCancel = 2131231588;

        public static int searchDate = 2131231589;

        public static int searchDateClear = 2131231590;

        public static int searchDest = 2131231591;

        public static int searchFrom = 2131231592;

        public static int searchFromClear = 2131231593;

        public static int searchOverlay = 2131231594;

        public static int searchPickup = 2131231595;

        public static int searchSeats = 2131231596;

        public static int searchTo = 2131231597;

        public static int searchToClear = 2131231598;

        public static int searchType = 2131231599;

        public static int seatHint = 2131231610;

        public static int seatsInput = 2131231611;

        public static int seatsMinus = 2131231612;

        public static int seatsPlus = 2131231613;

        public static int seatsText = 2131231614;

        public static int serverText = 2131231618;

        public static int serviceList = 2131231619;

        public static int servicesBox = 2131231620;

        public static int servicesHint = 2131231621;

        public static int setVehicleButton = 2131231622;

        public static int settingsBack = 2131231623;

        public static int settingsButton = 2131231624;

        public static int settingsMap = 2131231625;

        public static int settingsMapStyle = 2131231626;

        public static int settingsScroll = 2131231627;

        public static int settingsSwipe = 2131231628;

        public static int shamCashText = 2131231629;

        public static int shareRideButton = 2131231630;

        public static int sheet = 2131231633;

        public static int sheetContent = 2131231634;

        public static int sheetScroll = 2131231635;

        public static int sosButton = 2131231648;

        public static int spBack = 2131231650;

        public static int spContent = 2131231651;

        public static int spMap = 2131231652;

        public static int spMapStyle = 2131231653;

        public static int spProgress = 2131231654;

        public static int spSubtitle = 2131231655;

        public static int spTitle = 2131231656;

        public static int stageButton = 2131231668;

        public static int startDirectButton = 2131231671;

        public static int statsText = 2131231677;

        public static int statusDot = 2131231678;

        public static int statusPill = 2131231679;

        public static int step1 = 2131231680;

        public static int step2 = 2131231681;

        public static int step3 = 2131231682;

        public static int stepCode = 2131231683;

        public static int stepComplete = 2131231684;

        public static int stepDots = 2131231685;

        public static int stepMinus500 = 2131231686;

        public static int stepPhone = 2131231687;

        public static int stepPlus1000 = 2131231688;

        public static int stepPlus500 = 2131231689;

        public static int stmtActions = 2131231690;

        public static int stmtBack = 2131231691;

        public static int stmtErrorCard = 2131231692;

        public static int stmtErrorText = 2131231693;

        public static int stmtHost = 2131231694;

        public static int stmtPrintButton = 2131231695;

        public static int stmtProgress = 2131231696;

        public static int stmtRetryButton = 2131231697;

        public static int stmtScroll = 2131231698;

        public static int stmtShareButton = 2131231699;

        public static int stmtSubtitle = 2131231700;

        public static int stmtSwipe = 2131231701;

        public static int submitButton = 2131231705;

        public static int subtitle = 2131231707;

        public static int sugDelete = 2131231708;

        public static int sugIcon = 2131231709;

        public static int sugSub = 2131231710;

        public static int sugTitle = 2131231711;

        public static int sugVoice = 2131231712;

        public static int suggestionList = 2131231713;

        public static int svcBadge = 2131231715;

        public static int svcIcon = 2131231716;

        public static int svcLabel = 2131231717;

        public static int svcMeta = 2131231718;

        public static int svcPrice = 2131231719;

        public static int svcPriceSub = 2131231720;

        public static int swapButton = 2131231721;

        public static int tabBookings = 2131231722;

        public static int tabMine = 2131231723;

        public static int tabPublish = 2131231725;

        public static int tabSearch = 2131231726;

        public static int testButton = 2131231740;

        public static int timelineText = 2131231758;

        public static int timelineToggle = 2131231759;

        public static int title = 2131231760;

        public static int togglePasswordButton = 2131231764;

        public static int toolFromHome = 2131231765;

        public static int toolGps = 2131231766;

        public static int toolPaste = 2131231767;

        public static int toolSave = 2131231768;

        public static int toolShare = 2131231769;

        public static int toolToHome = 2131231770;

        public static int topCard = 2131231772;

        public static int totalsCard = 2131231774;

        public static int trackBox = 2131231776;

        public static int trackDest = 2131231777;

        public static int trackPickup = 2131231778;

        public static int trackRoute = 2131231779;

        public static int tripBookButton = 2131231791;

        public static int tripBookingsBox = 2131231792;

        public static int tripBookingsList = 2131231793;

        public static int tripBookingsTitle = 2131231794;

        public static int tripCancelButton = 2131231795;

        public static int tripDepart = 2131231796;

        public static int tripDriverBox = 2131231797;

        public static int tripDriverMeta = 2131231798;

        public static int tripDriverName = 2131231799;

        public static int tripFlags = 2131231800;

        public static int tripMeeting = 2131231801;

        public static int tripNotes = 2131231802;

        public static int tripPayments = 2131231803;

        public static int tripPrice = 2131231804;

        public static int tripRoute = 2131231805;

        public static int tripSeats = 2131231806;

        public static int tripStatus = 2131231807;

        public static int tripType = 2131231808;

        public static int tripsBack = 2131231809;

        public static int tripsList = 2131231810;

        public static int tripsProgress = 2131231811;

        public static int tripsRetry = 2131231812;

        public static int tripsScroll = 2131231813;

        public static int tripsSectionTitle = 2131231814;

        public static int tripsState = 2131231815;

        public static int tripsStateBox = 2131231816;

        public static int tripsSwipe = 2131231817;

        public static int u413Back = 2131231818;

        public static int u413Content = 2131231819;

        public static int u413Icon = 2131231820;

        public static int u413Progress = 2131231821;

        public static int u413Scroll = 2131231822;

        public static int u413Subtitle = 2131231823;

        public static int u413Swipe = 2131231824;

        public static int u413Title = 2131231825;

        public static int unbilledValue = 2131231826;

        public static int unpaidTotalText = 2131231830;

        public static int useGpsButton = 2131231832;

        public static int vehicleButton = 2131231834;

        public static int vehicleNotice = 2131231835;

        public static int vehicleNoticeBody = 2131231836;

        public static int vehicleNoticeTitle = 2131231837;

        public static int vehicleText = 2131231838;

        public static int vehicleTypeSpinner = 2131231839;

        public static int visList = 2131231847;

        public static int visProgress = 2131231848;

        public static int visStatus = 2131231849;

        public static int voiceNote = 2131231852;

        public static int voicePickupBadge = 2131231853;

        public static int voicePickupButton = 2131231854;

        public static int voucherChip = 2131231855;

        public static int voucherSub = 2131231856;

        public static int waitFemaleButton = 2131231857;

        public static int wholeCarSwitch = 2131231859;

        public static int whyBox = 2131231860;

        public static int whySettingsButton = 2131231861;

        public static int whyText = 2131231862;

        public static int whyTitle = 2131231863;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_chat = 2131427356;

        public static int activity_driver = 2131427357;

        public static int activity_driver_profile = 2131427358;

        public static int activity_driver_settings = 2131427359;

        public static int activity_fees = 2131427360;

        public static int activity_help = 2131427361;

        public static int activity_info = 2131427362;

        public static int activity_login = 2131427363;

        public static int activity_pay = 2131427364;

        public static int activity_profile = 2131427365;

        public static int activity_register = 2131427366;

        public static int activity_rider = 2131427367;

        public static int activity_statement = 2131427368;

        public static int activity_trips = 2131427369;

        public static int dialog_offer = 2131427387;

        public static int dialog_r48_cancel = 2131427388;

        public static int dialog_r48_rate = 2131427389;

        public static int dialog_ride_options = 2131427390;

        public static int fees49_due_card = 2131427391;

        public static int item_chat_message = 2131427394;

        public static int item_driver = 2131427395;

        public static int item_info_section = 2131427396;

        public static int item_offer = 2131427397;

        public static int item_offer_hero = 2131427398;

        public static int item_r413_chip = 2131427399;

        public static int item_r413_tag = 2131427400;

        public static int item_request = 2131427401;

        public static int item_service = 2131427402;

        public static int item_suggestion = 2131427403;

        public static int trip_dialog_book = 2131427468;

        public static int trip_item = 2131427469;

        public static int trip_item_booking = 2131427470;

        public static int trip_panel_publish = 2131427471;

        public static int trip_panel_search = 2131427472;

        public static int u413_activity_order_detail = 2131427473;

        public static int u413_activity_page = 2131427474;

        public static int u413_activity_saved_places = 2131427475;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;

        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {
        }

        public static int acc_arabic_pass = 2131755037;

        public static int acc_cc_ae = 2131755038;

        public static int acc_cc_at = 2131755039;

        public static int acc_cc_be = 2131755040;

        public static int acc_cc_ch = 2131755041;

        public static int acc_cc_de = 2131755042;

        public static int acc_cc_dk = 2131755043;

        public static int acc_cc_eg = 2131755044;

        public static int acc_cc_fr = 2131755045;

        public static int acc_cc_gb = 2131755046;

        public static int acc_cc_iq = 2131755047;

        public static int acc_cc_jo = 2131755048;

        public static int acc_cc_lb = 2131755049;

        public static int acc_cc_nl = 2131755050;

        public static int acc_cc_no = 2131755051;

        public static int acc_cc_sa = 2131755052;

        public static int acc_cc_se = 2131755053;

        public static int acc_cc_sy = 2131755054;

        public static int acc_cc_tr = 2131755055;

        public static int acc_cc_us = 2131755056;

        public static int acc_change_number = 2131755057;

        public static int acc_code_label = 2131755058;

        public static int acc_code_resent = 2131755059;

        public static int acc_complete_city = 2131755060;

        public static int acc_complete_hint = 2131755061;

        public static int acc_complete_name = 2131755062;

        public static int acc_complete_password = 2131755063;

        public static int acc_complete_submit = 2131755064;

        public static int acc_complete_title = 2131755065;

        public static int acc_complete_type = 2131755066;

        public static int acc_continue = 2131755067;

        public static int acc_country = 2131755068;

        public static int acc_current_phone = 2131755069;

        public static int acc_driver = 2131755070;

        public static int acc_driver_hint = 2131755071;

        public static int acc_forgot_contact_page = 2131755072;

        public static int acc_forgot_need_phone = 2131755073;

        public static int acc_forgot_verify_note = 2131755074;

        public static int acc_have_account = 2131755075;

        public static int acc_hide_pass = 2131755076;

        public static int acc_load_failed = 2131755077;

        public static int acc_login_here = 2131755078;

        public static int acc_login_phone_hint = 2131755079;

        public static int acc_name_label = 2131755080;

        public static int acc_need_code = 2131755081;

        public static int acc_need_type = 2131755082;

        public static int acc_new_password = 2131755083;

        public static int acc_new_phone = 2131755084;

        public static int acc_open_contact = 2131755085;

        public static int acc_pass_min = 2131755086;

        public static int acc_password2 = 2131755087;

        public static int acc_password2_label = 2131755088;

        public static int acc_password_hint = 2131755089;

        public static int acc_password_mismatch = 2131755090;

        public static int acc_password_short6 = 2131755091;

        public static int acc_pay_cash_note = 2131755092;

        public static int acc_ph_code = 2131755093;

        public static int acc_ph_intl = 2131755094;

        public static int acc_ph_sy = 2131755095;

        public static int acc_phone_changed = 2131755096;

        public static int acc_phone_format = 2131755097;

        public static int acc_phone_invalid = 2131755098;

        public static int acc_phone_label = 2131755099;

        public static int acc_phone_section_intro = 2131755100;

        public static int acc_phone_section_title = 2131755101;

        public static int acc_phone_taken = 2131755102;

        public static int acc_phonecode_cancel = 2131755103;

        public static int acc_phonecode_hint = 2131755104;

        public static int acc_phonecode_submit = 2131755105;

        public static int acc_phonecode_title = 2131755106;

        public static int acc_profile_intro = 2131755107;

        public static int acc_profile_title = 2131755108;

        public static int acc_reg_intro = 2131755109;

        public static int acc_reg_title = 2131755110;

        public static int acc_register_failed = 2131755111;

        public static int acc_resend = 2131755112;

        public static int acc_resend_wait = 2131755113;

        public static int acc_rider = 2131755114;

        public static int acc_rider_hint = 2131755115;

        public static int acc_same_phone = 2131755116;

        public static int acc_save = 2131755117;

        public static int acc_save_failed = 2131755118;

        public static int acc_saved = 2131755119;

        public static int acc_send_code = 2131755120;

        public static int acc_session_expired = 2131755121;

        public static int acc_show_pass = 2131755122;

        public static int acc_start_failed = 2131755123;

        public static int acc_step = 2131755124;

        public static int acc_verify_hint = 2131755125;

        public static int acc_verify_submit = 2131755126;

        public static int acc_verify_title = 2131755127;

        public static int acc_wrong_code = 2131755128;

        public static int app_name = 2131755130;

        public static int back = 2131755133;

        public static int cancel = 2131755160;

        public static int chat_button = 2131755164;

        public static int chat_closed_hint = 2131755165;

        public static int chat_empty = 2131755166;

        public static int chat_hint = 2131755167;

        public static int chat_new_message = 2131755168;

        public static int chat_not_ready = 2131755169;

        public static int chat_send = 2131755170;

        public static int chat_send_failed = 2131755171;

        public static int chat_title = 2131755172;

        public static int chat_unread_desc = 2131755173;

        public static int chat_with_driver = 2131755174;

        public static int chat_with_rider = 2131755175;

        public static int close = 2131755177;

        public static int currency_default = 2131755197;

        public static int d48_accept_at = 2131755199;

        public static int d48_accept_pending = 2131755200;

        public static int d48_accepts_intercity = 2131755201;

        public static int d48_car_color = 2131755202;

        public static int d48_car_color_ph = 2131755203;

        public static int d48_car_make = 2131755204;

        public static int d48_car_make_ph = 2131755205;

        public static int d48_car_model = 2131755206;

        public static int d48_car_model_ph = 2131755207;

        public static int d48_city = 2131755208;

        public static int d48_city_pick = 2131755209;

        public static int d48_complete_profile = 2131755210;

        public static int d48_decline = 2131755211;

        public static int d48_declined = 2131755212;

        public static int d48_err_load = 2131755213;

        public static int d48_ev_assign_t = 2131755214;

        public static int d48_ev_cancel_t = 2131755215;

        public static int d48_ev_cancel_x = 2131755216;

        public static int d48_ev_chosen_t = 2131755217;

        public static int d48_ev_chosen_x = 2131755218;

        public static int d48_ev_done_t = 2131755219;

        public static int d48_ev_done_x = 2131755220;

        public static int d48_ev_gone_t = 2131755221;

        public static int d48_ev_gone_x = 2131755222;

        public static int d48_ev_later = 2131755223;

        public static int d48_ev_more_n = 2131755224;

        public static int d48_ev_new_t = 2131755225;

        public static int d48_ev_ok = 2131755226;

        public static int d48_ev_rated_t = 2131755227;

        public static int d48_ev_rated_x = 2131755228;

        public static int d48_fee_active = 2131755229;

        public static int d48_fee_label = 2131755230;

        public static int d48_fee_line = 2131755231;

        public static int d48_full_name = 2131755232;

        public static int d48_gender = 2131755233;

        public static int d48_gender_female = 2131755234;

        public static int d48_gender_hint = 2131755235;

        public static int d48_gender_male = 2131755236;

        public static int d48_gender_none = 2131755237;

        public static int d48_keep_label = 2131755238;

        public static int d48_kpi_earned = 2131755239;

        public static int d48_kpi_fees = 2131755240;

        public static int d48_kpi_pct = 2131755241;

        public static int d48_kpi_rating = 2131755242;

        public static int d48_kpi_rides = 2131755243;

        public static int d48_kpi_total_rides = 2131755244;

        public static int d48_kpi_unpaid = 2131755245;

        public static int d48_license_no = 2131755246;

        public static int d48_location_saved = 2131755247;

        public static int d48_location_title = 2131755248;

        public static int d48_menu_about = 2131755249;

        public static int d48_menu_account = 2131755250;

        public static int d48_menu_help = 2131755251;

        public static int d48_menu_profile = 2131755252;

        public static int d48_menu_settings = 2131755253;

        public static int d48_menu_statement = 2131755254;

        public static int d48_menu_trips = 2131755255;

        public static int d48_national_id = 2131755256;

        public static int d48_need_name_plate = 2131755257;

        public static int d48_no_gps = 2131755258;

        public static int d48_no_limit = 2131755259;

        public static int d48_no_profile_body = 2131755260;

        public static int d48_no_profile_title = 2131755261;

        public static int d48_no_services = 2131755262;

        public static int d48_open_route = 2131755263;

        public static int d48_pick_first = 2131755264;

        public static int d48_picked_loc = 2131755265;

        public static int d48_plate_no = 2131755266;

        public static int d48_profile_incomplete = 2131755267;

        public static int d48_profile_saved = 2131755268;

        public static int d48_profile_subtitle = 2131755269;

        public static int d48_radius_hint = 2131755270;

        public static int d48_radius_km = 2131755271;

        public static int d48_radius_label = 2131755272;

        public static int d48_register_driver = 2131755273;

        public static int d48_save_data = 2131755274;

        public static int d48_save_location = 2131755275;

        public static int d48_save_radius = 2131755276;

        public static int d48_saved_ok = 2131755277;

        public static int d48_saving = 2131755278;

        public static int d48_section_personal = 2131755279;

        public static int d48_section_services = 2131755280;

        public static int d48_section_vehicle = 2131755281;

        public static int d48_services_title = 2131755282;

        public static int d48_settings_subtitle = 2131755283;

        public static int d48_start_ride = 2131755284;

        public static int d48_step_progress = 2131755285;

        public static int d48_trip_line = 2131755286;

        public static int d48_use_gps = 2131755287;

        public static int d48_vis_bad = 2131755288;

        public static int d48_vis_ok = 2131755289;

        public static int d48_vis_title = 2131755290;

        public static int d48_why_active = 2131755291;

        public static int d48_why_approval = 2131755292;

        public static int d48_why_blocked = 2131755293;

        public static int d48_why_locked = 2131755294;

        public static int d48_why_no_loc = 2131755295;

        public static int d48_why_none = 2131755296;

        public static int d48_why_offline = 2131755297;

        public static int d48_why_pending = 2131755298;

        public static int d48_why_profile = 2131755299;

        public static int d48_why_radius = 2131755300;

        public static int d48_why_services = 2131755301;

        public static int d48_why_title = 2131755302;

        public static int d48_you_keep = 2131755303;

        public static int driver_panel = 2131755305;

        public static int drv_accept = 2131755306;

        public static int drv_accept_at_title = 2131755307;

        public static int drv_accept_for = 2131755308;

        public static int drv_accept_for_seat = 2131755309;

        public static int drv_accept_his_offer = 2131755310;

        public static int drv_accepted_go = 2131755311;

        public static int drv_agreed_price = 2131755312;

        public static int drv_arrived_short = 2131755313;

        public static int drv_asap = 2131755314;

        public static int drv_available = 2131755315;

        public static int drv_away = 2131755316;

        public static int drv_away_from_you = 2131755317;

        public static int drv_book_taxi = 2131755318;

        public static int drv_busy_ride = 2131755319;

        public static int drv_call = 2131755320;

        public static int drv_captain = 2131755321;

        public static int drv_car = 2131755322;

        public static int drv_car_unset = 2131755323;

        public static int drv_car_unset_hint = 2131755324;

        public static int drv_cargo = 2131755325;

        public static int drv_cargo_hint = 2131755326;

        public static int drv_cargo_load = 2131755327;

        public static int drv_cash = 2131755328;

        public static int drv_catalog_wait = 2131755329;

        public static int drv_choose_driver = 2131755330;

        public static int drv_confirm_arrived = 2131755331;

        public static int drv_confirm_done = 2131755332;

        public static int drv_confirm_started = 2131755333;

        public static int drv_customer = 2131755334;

        public static int drv_customer_dest = 2131755335;

        public static int drv_decrease = 2131755336;

        public static int drv_destination = 2131755337;

        public static int drv_edit_my_offer = 2131755338;

        public static int drv_edit_your_offer = 2131755339;

        public static int drv_enable_available = 2131755340;

        public static int drv_err_connection = 2131755341;

        public static int drv_err_offer = 2131755342;

        public static int drv_err_qr = 2131755343;

        public static int drv_err_save = 2131755344;

        public static int drv_err_status = 2131755345;

        public static int drv_err_taken = 2131755346;

        public static int drv_err_update = 2131755347;

        public static int drv_err_withdraw = 2131755348;

        public static int drv_estimate = 2131755349;

        public static int drv_eta_to_dest = 2131755350;

        public static int drv_eta_to_pickup = 2131755351;

        public static int drv_female = 2131755352;

        public static int drv_female_only = 2131755353;

        public static int drv_go_back = 2131755354;

        public static int drv_has_active = 2131755355;

        public static int drv_hello = 2131755356;

        public static int drv_hide_done = 2131755357;

        public static int drv_his_offer = 2131755358;

        public static int drv_increase = 2131755359;

        public static int drv_let_scan = 2131755360;

        public static int drv_list_sep = 2131755361;

        public static int drv_location = 2131755362;

        public static int drv_location_live = 2131755363;

        public static int drv_location_waiting = 2131755364;

        public static int drv_logout_go = 2131755365;

        public static int drv_logout_msg = 2131755366;

        public static int drv_make_offer = 2131755367;

        public static int drv_max_limit = 2131755368;

        public static int drv_max_price = 2131755369;

        public static int drv_me = 2131755370;

        public static int drv_min_limit = 2131755371;

        public static int drv_min_price = 2131755372;

        public static int drv_my_location = 2131755373;

        public static int drv_my_offer_waiting = 2131755374;

        public static int drv_my_services = 2131755375;

        public static int drv_my_vehicle_services = 2131755376;

        public static int drv_navigate = 2131755377;

        public static int drv_nearby_requests = 2131755378;

        public static int drv_new_request = 2131755379;

        public static int drv_no_phone = 2131755380;

        public static int drv_no_pickup = 2131755381;

        public static int drv_no_requests = 2131755382;

        public static int drv_no_target = 2131755383;

        public static int drv_not_yet = 2131755384;

        public static int drv_now_available = 2131755385;

        public static int drv_now_unavailable = 2131755386;

        public static int drv_offer_intercity = 2131755387;

        public static int drv_offer_msg_hint = 2131755388;

        public static int drv_offer_seat_title = 2131755389;

        public static int drv_offer_sent = 2131755390;

        public static int drv_offer_title = 2131755391;

        public static int drv_offer_updated = 2131755392;

        public static int drv_offer_withdrawn = 2131755393;

        public static int drv_other_offers = 2131755394;

        public static int drv_pay_cash = 2131755395;

        public static int drv_pay_qr = 2131755396;

        public static int drv_pay_wallet = 2131755397;

        public static int drv_pending_approval = 2131755398;

        public static int drv_per_seat_total = 2131755399;

        public static int drv_pickup_point = 2131755400;

        public static int drv_preferred = 2131755401;

        public static int drv_refresh_data = 2131755402;

        public static int drv_requests_count = 2131755403;

        public static int drv_reserved_toast = 2131755404;

        public static int drv_ride_as_rider = 2131755405;

        public static int drv_ride_done = 2131755406;

        public static int drv_ride_self_msg = 2131755407;

        public static int drv_ride_self_title = 2131755408;

        public static int drv_rider_chose_you = 2131755409;

        public static int drv_rider_price = 2131755410;

        public static int drv_route = 2131755411;

        public static int drv_save = 2131755412;

        public static int drv_saved = 2131755413;

        public static int drv_saved_services = 2131755414;

        public static int drv_seats = 2131755415;

        public static int drv_seats_n = 2131755416;

        public static int drv_send_offer = 2131755417;

        public static int drv_services_auto = 2131755418;

        public static int drv_set_vehicle_now = 2131755419;

        public static int drv_stage_arrived = 2131755420;

        public static int drv_stage_finish = 2131755421;

        public static int drv_stage_refresh = 2131755422;

        public static int drv_stage_start = 2131755423;

        public static int drv_stats = 2131755424;

        public static int drv_sure = 2131755425;

        public static int drv_the_customer = 2131755426;

        public static int drv_total = 2131755427;

        public static int drv_trip_km = 2131755428;

        public static int drv_unchoose = 2131755429;

        public static int drv_update_offer = 2131755430;

        public static int drv_vehicle_condition = 2131755431;

        public static int drv_vehicle_missing_body = 2131755432;

        public static int drv_vehicle_missing_title = 2131755433;

        public static int drv_vehicle_type = 2131755434;

        public static int drv_waiting_gps = 2131755435;

        public static int drv_waiting_location = 2131755436;

        public static int drv_wallet = 2131755437;

        public static int drv_whole_car = 2131755438;

        public static int drv_withdraw_offer = 2131755439;

        public static int drv_year = 2131755440;

        public static int drv_year_hint = 2131755441;

        public static int error_generic = 2131755443;

        public static int error_network = 2131755445;

        public static int f48_billed = 2131755447;

        public static int f48_cancelled = 2131755448;

        public static int f48_ev_inv_t = 2131755449;

        public static int f48_ev_inv_x = 2131755450;

        public static int f48_ev_later = 2131755451;

        public static int f48_ev_lock_t = 2131755452;

        public static int f48_ev_lock_x = 2131755453;

        public static int f48_ev_paid_t = 2131755454;

        public static int f48_ev_paid_x = 2131755455;

        public static int f48_ev_pay_now = 2131755456;

        public static int f48_ev_rej_t = 2131755457;

        public static int f48_ev_rej_x = 2131755458;

        public static int f48_ev_unlock_t = 2131755459;

        public static int f48_ev_unlock_x = 2131755460;

        public static int f48_fee_rate = 2131755461;

        public static int f48_fees_all = 2131755462;

        public static int f48_fees_h = 2131755463;

        public static int f48_fees_intro = 2131755464;

        public static int f48_invoice_history = 2131755465;

        public static int f48_next_invoice = 2131755466;

        public static int f48_no_rides_yet = 2131755467;

        public static int f48_not_billed = 2131755468;

        public static int f48_open_details = 2131755469;

        public static int f48_paid_all = 2131755470;

        public static int f48_per_ride_h = 2131755471;

        public static int f48_statement_link = 2131755472;

        public static int f48_stmt_commission = 2131755473;

        public static int f48_stmt_current = 2131755474;

        public static int f48_stmt_driver = 2131755475;

        public static int f48_stmt_due_until = 2131755476;

        public static int f48_stmt_err_load = 2131755477;

        public static int f48_stmt_in_name = 2131755478;

        public static int f48_stmt_km = 2131755479;

        public static int f48_stmt_no_rides = 2131755480;

        public static int f48_stmt_note = 2131755481;

        public static int f48_stmt_pdf_failed = 2131755482;

        public static int f48_stmt_print = 2131755483;

        public static int f48_stmt_printed = 2131755484;

        public static int f48_stmt_rides = 2131755485;

        public static int f48_stmt_share = 2131755486;

        public static int f48_stmt_status = 2131755487;

        public static int f48_stmt_title = 2131755488;

        public static int f48_stmt_total_fare = 2131755489;

        public static int f48_stmt_transfer_no = 2131755490;

        public static int f48_stmt_transfer_note = 2131755491;

        public static int f48_stmt_until = 2131755492;

        public static int f48_th_amount = 2131755493;

        public static int f48_th_commission = 2131755494;

        public static int f48_th_date = 2131755495;

        public static int f48_th_fare = 2131755496;

        public static int f48_th_fee = 2131755497;

        public static int f48_th_from = 2131755498;

        public static int f48_th_km = 2131755499;

        public static int f48_th_no = 2131755500;

        public static int f48_th_ref = 2131755501;

        public static int f48_th_route = 2131755502;

        public static int f48_th_service = 2131755503;

        public static int f48_th_status = 2131755504;

        public static int f48_th_to = 2131755505;

        public static int f48_unbilled = 2131755506;

        public static int f49_clip_label = 2131755507;

        public static int f49_copy_account = 2131755508;

        public static int f49_due_date = 2131755509;

        public static int f49_due_reported = 2131755510;

        public static int f49_due_title = 2131755511;

        public static int f49_dur_dh = 2131755512;

        public static int f49_dur_hm = 2131755513;

        public static int f49_dur_ms = 2131755514;

        public static int f49_filter_summary = 2131755515;

        public static int f49_gate_action = 2131755516;

        public static int f49_gate_action_short = 2131755517;

        public static int f49_gate_missing = 2131755518;

        public static int f49_gate_msg = 2131755519;

        public static int f49_gate_title = 2131755520;

        public static int f49_howto_account = 2131755521;

        public static int f49_howto_msg = 2131755522;

        public static int f49_howto_title = 2131755523;

        public static int f49_invalid_range = 2131755524;

        public static int f49_later = 2131755525;

        public static int f49_left_lock = 2131755526;

        public static int f49_no_rides_range = 2131755527;

        public static int f49_overdue_locked = 2131755528;

        public static int f49_overdue_will_lock = 2131755529;

        public static int f49_p_all = 2131755530;

        public static int f49_p_custom = 2131755531;

        public static int f49_p_last30 = 2131755532;

        public static int f49_p_month = 2131755533;

        public static int f49_p_today = 2131755534;

        public static int f49_p_week = 2131755535;

        public static int f49_p_yesterday = 2131755536;

        public static int f49_pay_copied = 2131755537;

        public static int f49_pay_hint = 2131755538;

        public static int f49_per_ride_h = 2131755539;

        public static int f49_pick_from = 2131755540;

        public static int f49_pick_to = 2131755541;

        public static int f49_profile_banner = 2131755542;

        public static int f49_profile_banner_missing = 2131755543;

        public static int f49_range = 2131755544;

        public static int f49_range_day = 2131755545;

        public static int f49_ref_pasted = 2131755546;

        public static int fees_account_holder = 2131755550;

        public static int fees_account_label = 2131755551;

        public static int fees_amount_to_send = 2131755552;

        public static int fees_banner_action = 2131755553;

        public static int fees_banner_locked = 2131755554;

        public static int fees_banner_open = 2131755555;

        public static int fees_banner_open_today = 2131755556;

        public static int fees_banner_overdue = 2131755557;

        public static int fees_copied = 2131755558;

        public static int fees_copy = 2131755559;

        public static int fees_days_left = 2131755560;

        public static int fees_due_days = 2131755561;

        public static int fees_due_today = 2131755562;

        public static int fees_empty_msg = 2131755563;

        public static int fees_empty_title = 2131755564;

        public static int fees_err_connection = 2131755565;

        public static int fees_err_load = 2131755566;

        public static int fees_err_submit = 2131755567;

        public static int fees_invoice_title = 2131755568;

        public static int fees_locked_default = 2131755569;

        public static int fees_locked_title = 2131755570;

        public static int fees_menu = 2131755571;

        public static int fees_mode_manual = 2131755572;

        public static int fees_mode_verify = 2131755573;

        public static int fees_need_reference = 2131755574;

        public static int fees_next_run = 2131755575;

        public static int fees_notif_default = 2131755576;

        public static int fees_others_title = 2131755577;

        public static int fees_overdue = 2131755578;

        public static int fees_paid_msg = 2131755579;

        public static int fees_paid_title = 2131755580;

        public static int fees_pay_title = 2131755581;

        public static int fees_pending_msg = 2131755582;

        public static int fees_pending_title = 2131755583;

        public static int fees_period = 2131755584;

        public static int fees_qr_desc = 2131755585;

        public static int fees_qr_hint = 2131755586;

        public static int fees_qr_save_failed = 2131755587;

        public static int fees_qr_saved = 2131755588;

        public static int fees_reference_hint = 2131755589;

        public static int fees_reference_label = 2131755590;

        public static int fees_reported_note = 2131755591;

        public static int fees_reported_ref = 2131755592;

        public static int fees_rides = 2131755593;

        public static int fees_save_qr = 2131755594;

        public static int fees_st_open = 2131755595;

        public static int fees_st_paid = 2131755596;

        public static int fees_st_rejected = 2131755597;

        public static int fees_st_reported = 2131755598;

        public static int fees_submit = 2131755599;

        public static int fees_submitting = 2131755600;

        public static int fees_subtitle = 2131755601;

        public static int fees_title = 2131755602;

        public static int fees_unpaid_total = 2131755603;

        public static int help_a_account = 2131755617;

        public static int help_a_app = 2131755618;

        public static int help_a_bidding = 2131755619;

        public static int help_a_cancel = 2131755620;

        public static int help_a_choose_driver = 2131755621;

        public static int help_a_city = 2131755622;

        public static int help_a_driver = 2131755623;

        public static int help_a_fare = 2131755624;

        public static int help_a_favorites = 2131755625;

        public static int help_a_gps = 2131755626;

        public static int help_a_iphone = 2131755627;

        public static int help_a_location_share = 2131755628;

        public static int help_a_login = 2131755629;

        public static int help_a_nearby = 2131755630;

        public static int help_a_password = 2131755631;

        public static int help_a_pay = 2131755632;

        public static int help_a_privacy = 2131755633;

        public static int help_a_ride = 2131755634;

        public static int help_a_tracking = 2131755635;

        public static int help_a_trips = 2131755636;

        public static int help_a_wallet = 2131755637;

        public static int help_ask = 2131755638;

        public static int help_contact_fallback = 2131755639;

        public static int help_greeting = 2131755640;

        public static int help_l_account = 2131755641;

        public static int help_l_app = 2131755642;

        public static int help_l_bidding = 2131755643;

        public static int help_l_cancel = 2131755644;

        public static int help_l_choose_driver = 2131755645;

        public static int help_l_city = 2131755646;

        public static int help_l_driver = 2131755647;

        public static int help_l_fare = 2131755648;

        public static int help_l_favorites = 2131755649;

        public static int help_l_gps = 2131755650;

        public static int help_l_human = 2131755651;

        public static int help_l_iphone = 2131755652;

        public static int help_l_location_share = 2131755653;

        public static int help_l_login = 2131755654;

        public static int help_l_nearby = 2131755655;

        public static int help_l_password = 2131755656;

        public static int help_l_pay = 2131755657;

        public static int help_l_privacy = 2131755658;

        public static int help_l_ride = 2131755659;

        public static int help_l_tracking = 2131755660;

        public static int help_l_trips = 2131755661;

        public static int help_l_wallet = 2131755662;

        public static int help_menu = 2131755663;

        public static int help_not_understood = 2131755664;

        public static int help_send = 2131755665;

        public static int help_title = 2131755666;

        public static int help_wa_intro = 2131755667;

        public static int help_wa_open = 2131755668;

        public static int help_wa_text = 2131755669;

        public static int i410_all_countries = 2131755672;

        public static int i410_common = 2131755673;

        public static int i410_no_country = 2131755674;

        public static int i410_phone_code_sms = 2131755675;

        public static int i410_phone_code_whatsapp = 2131755676;

        public static int i410_reg_code_sms = 2131755677;

        public static int i410_reg_code_whatsapp = 2131755678;

        public static int i410_resent_sms = 2131755679;

        public static int i410_resent_whatsapp = 2131755680;

        public static int i410_search_country = 2131755681;

        public static int i410_whatsapp_hint = 2131755682;

        public static int info_about_city_h = 2131755684;

        public static int info_about_city_p = 2131755685;

        public static int info_about_contact_direct = 2131755686;

        public static int info_about_have_q = 2131755687;

        public static int info_about_intercity_h = 2131755688;

        public static int info_about_intercity_p = 2131755689;

        public static int info_about_pay_h = 2131755690;

        public static int info_about_pay_p = 2131755691;

        public static int info_about_pricing_h = 2131755692;

        public static int info_about_pricing_p1 = 2131755693;

        public static int info_about_pricing_p2 = 2131755694;

        public static int info_about_privacy_h = 2131755695;

        public static int info_about_privacy_p1 = 2131755696;

        public static int info_about_privacy_p2 = 2131755697;

        public static int info_about_share_h = 2131755698;

        public static int info_about_share_p = 2131755699;

        public static int info_about_subtitle = 2131755700;

        public static int info_about_title = 2131755701;

        public static int info_about_what_do_h = 2131755702;

        public static int info_about_what_h = 2131755703;

        public static int info_about_what_p1 = 2131755704;

        public static int info_about_what_p2 = 2131755705;

        public static int info_about_whatsapp_btn = 2131755706;

        public static int info_about_why_h = 2131755707;

        public static int info_about_why_p1 = 2131755708;

        public static int info_about_why_p2 = 2131755709;

        public static int info_contact_a_city = 2131755710;

        public static int info_contact_a_driver = 2131755711;

        public static int info_contact_a_gps = 2131755712;

        public static int info_contact_a_pw = 2131755713;

        public static int info_contact_before_h = 2131755714;

        public static int info_contact_before_intro = 2131755715;

        public static int info_contact_email = 2131755716;

        public static int info_contact_hours = 2131755717;

        public static int info_contact_other_h = 2131755718;

        public static int info_contact_phone = 2131755719;

        public static int info_contact_q_city = 2131755720;

        public static int info_contact_q_driver = 2131755721;

        public static int info_contact_q_gps = 2131755722;

        public static int info_contact_q_pw = 2131755723;

        public static int info_contact_subtitle = 2131755724;

        public static int info_contact_title = 2131755725;

        public static int info_contact_wa_fastest = 2131755726;

        public static int info_contact_wa_h = 2131755727;

        public static int info_contact_wa_hours = 2131755728;

        public static int info_contact_wa_intro = 2131755729;

        public static int info_contact_wa_open = 2131755730;

        public static int info_load_failed = 2131755731;

        public static int info_no_app = 2131755732;

        public static int info_update_available = 2131755733;

        public static int info_update_download = 2131755734;

        public static int info_version = 2131755735;

        public static int info_wa_missing = 2131755736;

        public static int info_wa_text_about = 2131755737;

        public static int info_wa_text_contact = 2131755738;

        public static int language = 2131755740;

        public static int launcher_name = 2131755741;

        public static int login_conn_error = 2131755751;

        public static int login_conn_error_detail = 2131755752;

        public static int login_conn_http_error = 2131755753;

        public static int login_conn_ok = 2131755754;

        public static int login_conn_unreachable = 2131755755;

        public static int login_failed = 2131755756;

        public static int login_forgot = 2131755757;

        public static int login_forgot_failed = 2131755758;

        public static int login_forgot_message = 2131755759;

        public static int login_forgot_need_phone = 2131755760;

        public static int login_forgot_title = 2131755761;

        public static int login_forgot_whatsapp_text = 2131755762;

        public static int login_name_hint = 2131755763;

        public static int login_need_name = 2131755764;

        public static int login_need_phone_password = 2131755765;

        public static int login_no_whatsapp = 2131755766;

        public static int login_open_whatsapp = 2131755767;

        public static int login_password_hint = 2131755768;

        public static int login_password_short = 2131755769;

        public static int login_phone_format = 2131755770;

        public static int login_phone_hint = 2131755771;

        public static int login_pick_city = 2131755772;

        public static int login_register_failed = 2131755773;

        public static int login_role_driver = 2131755774;

        public static int login_role_rider = 2131755775;

        public static int login_server_label = 2131755776;

        public static int login_submit_login = 2131755777;

        public static int login_submit_register = 2131755778;

        public static int login_subtitle_login = 2131755779;

        public static int login_subtitle_register = 2131755780;

        public static int login_switch_to_login = 2131755781;

        public static int login_switch_to_register = 2131755782;

        public static int login_test_connection = 2131755783;

        public static int login_too_many_attempts = 2131755784;

        public static int logout = 2131755785;

        public static int logout_confirm = 2131755786;

        public static int m411_choose_title = 2131755803;

        public static int m411_classic = 2131755804;

        public static int m411_classic_hint = 2131755805;

        public static int m411_menu_style = 2131755806;

        public static int m411_not_ready = 2131755807;

        public static int m411_now_classic = 2131755808;

        public static int m411_now_taxi = 2131755809;

        public static int m411_off_delete = 2131755810;

        public static int m411_off_delete_q = 2131755811;

        public static int m411_off_download = 2131755812;

        public static int m411_off_explain = 2131755813;

        public static int m411_off_failed = 2131755814;

        public static int m411_off_hint_short = 2131755815;

        public static int m411_off_no_space = 2131755816;

        public static int m411_off_none = 2131755817;

        public static int m411_off_pause = 2131755818;

        public static int m411_off_paused = 2131755819;

        public static int m411_off_progress = 2131755820;

        public static int m411_off_ready = 2131755821;

        public static int m411_off_ready_short = 2131755822;

        public static int m411_off_resume = 2131755823;

        public static int m411_off_running_short = 2131755824;

        public static int m411_off_size = 2131755825;

        public static int m411_off_unavailable = 2131755826;

        public static int m411_off_update = 2131755827;

        public static int m411_off_update_btn = 2131755828;

        public static int m411_off_wifi = 2131755829;

        public static int m411_offline_item = 2131755830;

        public static int m411_taxi = 2131755831;

        public static int m411_taxi_hint = 2131755832;

        public static int m412_add_title = 2131755833;

        public static int m412_busy = 2131755834;

        public static int m412_color = 2131755835;

        public static int m412_delete = 2131755836;

        public static int m412_delete_place_q = 2131755837;

        public static int m412_delete_q = 2131755838;

        public static int m412_deleted = 2131755839;

        public static int m412_edit = 2131755840;

        public static int m412_edit_title = 2131755841;

        public static int m412_full_hint = 2131755842;

        public static int m412_full_title = 2131755843;

        public static int m412_kind = 2131755844;

        public static int m412_kind_home = 2131755845;

        public static int m412_kind_pin = 2131755846;

        public static int m412_kind_place = 2131755847;

        public static int m412_kind_work = 2131755848;

        public static int m412_label_hint = 2131755849;

        public static int m412_layers_title = 2131755850;

        public static int m412_lite_hint = 2131755851;

        public static int m412_lite_title = 2131755852;

        public static int m412_my_hint = 2131755853;

        public static int m412_my_title = 2131755854;

        public static int m412_note_hint = 2131755855;

        public static int m412_off_explain = 2131755856;

        public static int m412_off_status = 2131755857;

        public static int m412_off_title = 2131755858;

        public static int m412_pending = 2131755859;

        public static int m412_pickup_set = 2131755860;

        public static int m412_region_aleppo = 2131755861;

        public static int m412_region_damascus = 2131755862;

        public static int m412_region_daraa = 2131755863;

        public static int m412_region_deirezzor = 2131755864;

        public static int m412_region_hama = 2131755865;

        public static int m412_region_hasakah = 2131755866;

        public static int m412_region_homs = 2131755867;

        public static int m412_region_idlib = 2131755868;

        public static int m412_region_latakia = 2131755869;

        public static int m412_region_mine = 2131755870;

        public static int m412_region_quneitra = 2131755871;

        public static int m412_region_raqqa = 2131755872;

        public static int m412_region_suwayda = 2131755873;

        public static int m412_region_tartus = 2131755874;

        public static int m412_regions = 2131755875;

        public static int m412_request_here = 2131755876;

        public static int m412_saved = 2131755877;

        public static int m412_saved_offline = 2131755878;

        public static int m412_storage = 2131755879;

        public static int m412_voice_add = 2131755880;

        public static int m412_voice_change = 2131755881;

        public static int m412_voice_delete_failed = 2131755882;

        public static int m412_voice_label = 2131755883;

        public static int m412_voice_ready = 2131755884;

        public static int m412_voice_title = 2131755885;

        public static int m412_wifi_auto = 2131755886;

        public static int m412_wifi_auto_hint = 2131755887;

        public static int m4131_now_auto = 2131755888;

        public static int m4131_now_offline = 2131755889;

        public static int m4131_now_online = 2131755890;

        public static int m4131_src_auto = 2131755891;

        public static int m4131_src_auto_hint = 2131755892;

        public static int m4131_src_offline = 2131755893;

        public static int m4131_src_offline_hint = 2131755894;

        public static int m4131_src_online = 2131755895;

        public static int m4131_src_online_hint = 2131755896;

        public static int m4131_src_title = 2131755897;

        public static int m4133_close = 2131755898;

        public static int m4133_download = 2131755899;

        public static int m4133_my_hint = 2131755900;

        public static int m4133_net_off_hint = 2131755901;

        public static int m4133_net_on_hint = 2131755902;

        public static int m4133_off_none = 2131755903;

        public static int m4133_ours = 2131755904;

        public static int m4133_q_net = 2131755905;

        public static int m4133_q_style = 2131755906;

        public static int m4133_standard = 2131755907;

        public static int m4133_title = 2131755908;

        public static int menu = 2131755943;

        public static int min_few = 2131755944;

        public static int min_less = 2131755945;

        public static int min_many = 2131755946;

        public static int min_one = 2131755947;

        public static int min_two = 2131755948;

        public static int notices_empty = 2131756012;

        public static int notices_new = 2131756013;

        public static int notices_title = 2131756014;

        public static int notif_channel_chat = 2131756015;

        public static int notif_channel_chat_desc = 2131756016;

        public static int notif_channel_notices = 2131756017;

        public static int notif_channel_notices_desc = 2131756018;

        public static int offer_accept = 2131756019;

        public static int offer_at_your_price = 2131756020;

        public static int offer_driver = 2131756021;

        public static int offer_meta = 2131756022;

        public static int offer_reject = 2131756023;

        public static int offer_updated = 2131756024;

        public static int ok = 2131756026;

        public static int open_website = 2131756027;

        public static int p49_camera_denied = 2131756028;

        public static int p49_camera_unavailable = 2131756029;

        public static int p49_complete_body = 2131756030;

        public static int p49_complete_title = 2131756031;

        public static int p49_err_cargo = 2131756032;

        public static int p49_err_gender = 2131756033;

        public static int p49_err_photo = 2131756034;

        public static int p49_err_required = 2131756035;

        public static int p49_err_seats = 2131756036;

        public static int p49_err_year = 2131756037;

        public static int p49_fix_errors = 2131756038;

        public static int p49_label_photo = 2131756039;

        public static int p49_list_sep = 2131756040;

        public static int p49_missing_item = 2131756041;

        public static int p49_missing_title = 2131756042;

        public static int p49_need_name = 2131756043;

        public static int p49_optional = 2131756044;

        public static int p49_photo_camera = 2131756045;

        public static int p49_photo_desc = 2131756046;

        public static int p49_photo_failed = 2131756047;

        public static int p49_photo_gallery = 2131756048;

        public static int p49_photo_hint = 2131756049;

        public static int p49_photo_read_failed = 2131756050;

        public static int p49_photo_title = 2131756051;

        public static int p49_photo_uploaded = 2131756052;

        public static int p49_photo_uploading = 2131756053;

        public static int p49_required = 2131756054;

        public static int p49_required_note = 2131756055;

        public static int p49_saved_complete = 2131756056;

        public static int p49_saved_missing = 2131756057;

        public static int pay_already_paid = 2131756063;

        public static int pay_breakdown = 2131756064;

        public static int pay_code_hint = 2131756065;

        public static int pay_conn_error = 2131756066;

        public static int pay_continue = 2131756067;

        public static int pay_driver_line = 2131756068;

        public static int pay_failed = 2131756069;

        public static int pay_invalid_code = 2131756070;

        public static int pay_need_code = 2131756071;

        public static int pay_need_reference = 2131756072;

        public static int pay_other_customer = 2131756073;

        public static int pay_route = 2131756074;

        public static int pay_scan = 2131756075;

        public static int pay_scan_button = 2131756076;

        public static int pay_scan_prompt = 2131756077;

        public static int pay_shamcash_button = 2131756078;

        public static int pay_shamcash_generic = 2131756079;

        public static int pay_shamcash_hint = 2131756080;

        public static int pay_shamcash_to = 2131756081;

        public static int pay_subtitle = 2131756082;

        public static int pay_success = 2131756083;

        public static int pay_title = 2131756084;

        public static int pay_transfer_failed = 2131756085;

        public static int pay_transfer_saved = 2131756086;

        public static int pay_wallet_button = 2131756087;

        public static int pay_wallet_insufficient = 2131756088;

        public static int pay_wallet_with_balance = 2131756089;

        public static int place_builtin_warning = 2131756090;

        public static int place_results = 2131756091;

        public static int place_search_hint = 2131756092;

        public static int r413_accept = 2131756094;

        public static int r413_accept_for = 2131756095;

        public static int r413_auto_refresh = 2131756096;

        public static int r413_badge_best_value = 2131756097;

        public static int r413_badge_cheapest = 2131756098;

        public static int r413_badge_fastest = 2131756099;

        public static int r413_badge_quickest = 2131756100;

        public static int r413_badge_top_rated = 2131756101;

        public static int r413_best_offer = 2131756102;

        public static int r413_bid_live = 2131756103;

        public static int r413_bid_send = 2131756104;

        public static int r413_bid_sub = 2131756105;

        public static int r413_bid_suggested = 2131756106;

        public static int r413_bid_title = 2131756107;

        public static int r413_call = 2131756108;

        public static int r413_call_ambulance = 2131756109;

        public static int r413_call_contact = 2131756110;

        public static int r413_call_fire = 2131756111;

        public static int r413_call_police = 2131756112;

        public static int r413_cancel_ride = 2131756113;

        public static int r413_cancel_search = 2131756114;

        public static int r413_chat_me = 2131756115;

        public static int r413_chat_unread = 2131756116;

        public static int r413_chat_voice = 2131756117;

        public static int r413_decline = 2131756118;

        public static int r413_diff_down = 2131756119;

        public static int r413_diff_up = 2131756120;

        public static int r413_driver_coming = 2131756121;

        public static int r413_emergency_contact = 2131756122;

        public static int r413_eta_away = 2131756123;

        public static int r413_live = 2131756124;

        public static int r413_message = 2131756125;

        public static int r413_offers_count = 2131756126;

        public static int r413_offers_title = 2131756127;

        public static int r413_options_title = 2131756128;

        public static int r413_plate_country = 2131756129;

        public static int r413_request_btn = 2131756130;

        public static int r413_rides_n = 2131756131;

        public static int r413_share_fallback = 2131756132;

        public static int r413_share_link = 2131756133;

        public static int r413_share_ride = 2131756134;

        public static int r413_share_text = 2131756135;

        public static int r413_sos = 2131756136;

        public static int r413_sos_confirm = 2131756137;

        public static int r413_sos_failed = 2131756138;

        public static int r413_sos_send = 2131756139;

        public static int r413_sos_sent = 2131756140;

        public static int r413_sos_title = 2131756141;

        public static int r413_svc_estimate = 2131756142;

        public static int r413_svc_eta = 2131756143;

        public static int r413_svc_per_seat = 2131756144;

        public static int r413_svc_seats = 2131756145;

        public static int r413_swap = 2131756146;

        public static int r413_verified = 2131756147;

        public static int r413_voucher = 2131756148;

        public static int r413_voucher_below_min = 2131756149;

        public static int r413_voucher_count = 2131756150;

        public static int r413_voucher_est = 2131756151;

        public static int r413_voucher_min = 2131756152;

        public static int r413_voucher_none = 2131756153;

        public static int r413_voucher_note = 2131756154;

        public static int r413_voucher_off = 2131756155;

        public static int r413_voucher_percent = 2131756156;

        public static int r413_voucher_pick_title = 2131756157;

        public static int r413_voucher_until = 2131756158;

        public static int r413_you_set_price = 2131756159;

        public static int r48_agreed = 2131756160;

        public static int r48_blocked = 2131756161;

        public static int r48_blocked_plain = 2131756162;

        public static int r48_cancel_warn = 2131756163;

        public static int r48_cash = 2131756164;

        public static int r48_comment_ph = 2131756165;

        public static int r48_confirm_cancel = 2131756166;

        public static int r48_from_home = 2131756167;

        public static int r48_from_wallet = 2131756168;

        public static int r48_home_hint = 2131756169;

        public static int r48_home_saved = 2131756170;

        public static int r48_menu_about = 2131756171;

        public static int r48_menu_account = 2131756172;

        public static int r48_menu_help = 2131756173;

        public static int r48_menu_trips = 2131756174;

        public static int r48_pick_reason = 2131756175;

        public static int r48_rate_how_was = 2131756176;

        public static int r48_rate_thanks = 2131756177;

        public static int r48_rate_title = 2131756178;

        public static int r48_send_rating = 2131756179;

        public static int r48_share_point = 2131756180;

        public static int r48_share_title = 2131756181;

        public static int r48_to_home = 2131756182;

        public static int r48_warnings = 2131756183;

        public static int r48_why_cancel = 2131756184;

        public static int rd_accept_mode = 2131756185;

        public static int rd_active_first = 2131756186;

        public static int rd_back_driver = 2131756187;

        public static int rd_call = 2131756188;

        public static int rd_cancel_failed = 2131756189;

        public static int rd_cancel_fee = 2131756190;

        public static int rd_cancel_order = 2131756191;

        public static int rd_cancel_q = 2131756192;

        public static int rd_cancelled = 2131756193;

        public static int rd_current_order = 2131756194;

        public static int rd_delete = 2131756195;

        public static int rd_delete_place = 2131756196;

        public static int rd_depart_asap = 2131756197;

        public static int rd_depart_at = 2131756198;

        public static int rd_destination = 2131756199;

        public static int rd_dispatch_female = 2131756200;

        public static int rd_dispatch_searching = 2131756201;

        public static int rd_dispatch_seen = 2131756202;

        public static int rd_driver = 2131756203;

        public static int rd_driver_arrived = 2131756204;

        public static int rd_driver_offline = 2131756205;

        public static int rd_driver_on_way = 2131756206;

        public static int rd_drivers_near = 2131756207;

        public static int rd_estimate_failed = 2131756208;

        public static int rd_fare_meta = 2131756209;

        public static int rd_female_only = 2131756210;

        public static int rd_female_toast = 2131756211;

        public static int rd_find_driver = 2131756212;

        public static int rd_finished = 2131756213;

        public static int rd_from_where = 2131756214;

        public static int rd_gender_q = 2131756215;

        public static int rd_hello = 2131756216;

        public static int rd_help = 2131756217;

        public static int rd_help_body = 2131756218;

        public static int rd_home = 2131756219;

        public static int rd_i_am_here = 2131756220;

        public static int rd_later = 2131756221;

        public static int rd_link_fail = 2131756222;

        public static int rd_link_ok = 2131756223;

        public static int rd_max_price = 2131756224;

        public static int rd_min_price = 2131756225;

        public static int rd_minutes_short = 2131756226;

        public static int rd_mode_auto = 2131756227;

        public static int rd_mode_manual = 2131756228;

        public static int rd_my_location = 2131756229;

        public static int rd_new_offer = 2131756230;

        public static int rd_no_location = 2131756231;

        public static int rd_no_phone = 2131756232;

        public static int rd_no_results = 2131756233;

        public static int rd_note_hint = 2131756234;

        public static int rd_offers_n = 2131756235;

        public static int rd_offers_none = 2131756236;

        public static int rd_open_all = 2131756237;

        public static int rd_options = 2131756238;

        public static int rd_order_ended = 2131756239;

        public static int rd_paste_link = 2131756240;

        public static int rd_pick_service = 2131756241;

        public static int rd_pickup_point = 2131756242;

        public static int rd_place_name = 2131756243;

        public static int rd_price_failed = 2131756244;

        public static int rd_price_title = 2131756245;

        public static int rd_price_updated = 2131756246;

        public static int rd_rate_1 = 2131756247;

        public static int rd_rate_2 = 2131756248;

        public static int rd_rate_3 = 2131756249;

        public static int rd_rate_4 = 2131756250;

        public static int rd_rate_5 = 2131756251;

        public static int rd_rate_title = 2131756252;

        public static int rd_route_arrow = 2131756253;

        public static int rd_route_meta = 2131756254;

        public static int rd_save_place = 2131756255;

        public static int rd_saved = 2131756256;

        public static int rd_saved_places = 2131756257;

        public static int rd_search_hint = 2131756258;

        public static int rd_seat_hint_seat = 2131756259;

        public static int rd_seat_hint_whole = 2131756260;

        public static int rd_seat_total = 2131756261;

        public static int rd_seats = 2131756262;

        public static int rd_seconds_left = 2131756263;

        public static int rd_send = 2131756264;

        public static int rd_send_failed = 2131756265;

        public static int rd_sent = 2131756266;

        public static int rd_set_home = 2131756267;

        public static int rd_set_point_first = 2131756268;

        public static int rd_set_points = 2131756269;

        public static int rd_share_location = 2131756270;

        public static int rd_share_ride = 2131756271;

        public static int rd_share_title = 2131756272;

        public static int rd_timeline = 2131756273;

        public static int rd_to_destination = 2131756274;

        public static int rd_to_where = 2131756275;

        public static int rd_update_price = 2131756276;

        public static int rd_updated_ago = 2131756277;

        public static int rd_via_gps = 2131756278;

        public static int rd_wait_female = 2131756279;

        public static int rd_wait_location = 2131756280;

        public static int rd_whole_car = 2131756281;

        public static int rd_your_fare = 2131756282;

        public static int retry = 2131756283;

        public static int rider_panel = 2131756284;

        public static int s4132_back = 2131756286;

        public static int s4132_dl = 2131756287;

        public static int s4132_dl_full = 2131756288;

        public static int s4132_dl_full_hint = 2131756289;

        public static int s4132_dl_mine = 2131756290;

        public static int s4132_dl_none = 2131756291;

        public static int s4132_dl_none_hint = 2131756292;

        public static int s4132_dl_started = 2131756293;

        public static int s4132_dl_sub = 2131756294;

        public static int s4132_done = 2131756295;

        public static int s4132_later = 2131756296;

        public static int s4132_look = 2131756297;

        public static int s4132_map = 2131756298;

        public static int s4132_map_sub = 2131756299;

        public static int s4132_next = 2131756300;

        public static int s4132_other_cities = 2131756301;

        public static int s4132_recommended = 2131756302;

        public static int s4132_src_auto = 2131756303;

        public static int s4132_step = 2131756304;

        public static int s4132_title = 2131756305;

        public static int s4132_wifi_note = 2131756306;

        public static int s414_active_title = 2131756307;

        public static int s414_add_car = 2131756308;

        public static int s414_add_contacts = 2131756309;

        public static int s414_btn_call = 2131756310;

        public static int s414_btn_safe = 2131756311;

        public static int s414_btn_share = 2131756312;

        public static int s414_btn_sms = 2131756313;

        public static int s414_btn_whatsapp = 2131756314;

        public static int s414_camera = 2131756315;

        public static int s414_car_max = 2131756316;

        public static int s414_car_n = 2131756317;

        public static int s414_car_photo_desc = 2131756318;

        public static int s414_channel = 2131756319;

        public static int s414_channel_desc = 2131756320;

        public static int s414_contacts_head = 2131756321;

        public static int s414_deadline = 2131756322;

        public static int s414_delete = 2131756323;

        public static int s414_delete_q = 2131756324;

        public static int s414_deleted = 2131756325;

        public static int s414_doc_car = 2131756326;

        public static int s414_doc_cars = 2131756327;

        public static int s414_doc_cars_hint = 2131756328;

        public static int s414_doc_id = 2131756329;

        public static int s414_doc_license = 2131756330;

        public static int s414_docs_complete = 2131756331;

        public static int s414_docs_required_now = 2131756332;

        public static int s414_docs_sub = 2131756333;

        public static int s414_docs_title = 2131756334;

        public static int s414_em_clear = 2131756335;

        public static int s414_em_contact_n = 2131756336;

        public static int s414_em_intro = 2131756337;

        public static int s414_em_need_phone = 2131756338;

        public static int s414_em_optional = 2131756339;

        public static int s414_em_same = 2131756340;

        public static int s414_em_test = 2131756341;

        public static int s414_em_test_failed = 2131756342;

        public static int s414_em_test_manual = 2131756343;

        public static int s414_em_test_msg = 2131756344;

        public static int s414_em_test_need_save = 2131756345;

        public static int s414_em_test_sent = 2131756346;

        public static int s414_em_title = 2131756347;

        public static int s414_ended = 2131756348;

        public static int s414_failed = 2131756349;

        public static int s414_gallery = 2131756350;

        public static int s414_hold_btn = 2131756351;

        public static int s414_hold_keep = 2131756352;

        public static int s414_hold_msg = 2131756353;

        public static int s414_hold_no_contacts = 2131756354;

        public static int s414_hold_title = 2131756355;

        public static int s414_in_body = 2131756356;

        public static int s414_in_call = 2131756357;

        public static int s414_in_ended = 2131756358;

        public static int s414_in_live = 2131756359;

        public static int s414_in_maps = 2131756360;

        public static int s414_in_no_pos = 2131756361;

        public static int s414_in_someone = 2131756362;

        public static int s414_in_title = 2131756363;

        public static int s414_in_updated = 2131756364;

        public static int s414_just_now = 2131756365;

        public static int s414_live_on = 2131756366;

        public static int s414_live_wait = 2131756367;

        public static int s414_load_failed = 2131756368;

        public static int s414_me = 2131756369;

        public static int s414_min_ago = 2131756370;

        public static int s414_msg_local = 2131756371;

        public static int s414_msg_local_live = 2131756372;

        public static int s414_no_app = 2131756373;

        public static int s414_no_contacts = 2131756374;

        public static int s414_no_location = 2131756375;

        public static int s414_no_photo = 2131756376;

        public static int s414_private_note = 2131756377;

        public static int s414_prompt_add = 2131756378;

        public static int s414_prompt_msg = 2131756379;

        public static int s414_prompt_title = 2131756380;

        public static int s414_reject_reason = 2131756381;

        public static int s414_rejected_hint = 2131756382;

        public static int s414_reminder_open = 2131756383;

        public static int s414_reminder_title = 2131756384;

        public static int s414_replace = 2131756385;

        public static int s414_required = 2131756386;

        public static int s414_retry = 2131756387;

        public static int s414_safe_confirm = 2131756388;

        public static int s414_sec_ago = 2131756389;

        public static int s414_send_yourself = 2131756390;

        public static int s414_sending = 2131756391;

        public static int s414_sos_btn = 2131756392;

        public static int s414_sos_btn_desc = 2131756393;

        public static int s414_st_app = 2131756394;

        public static int s414_st_approved = 2131756395;

        public static int s414_st_missing = 2131756396;

        public static int s414_st_pending = 2131756397;

        public static int s414_st_rejected = 2131756398;

        public static int s414_st_sms = 2131756399;

        public static int s414_st_whatsapp = 2131756400;

        public static int s414_stop_failed = 2131756401;

        public static int s414_stopped = 2131756402;

        public static int s414_upload_failed = 2131756403;

        public static int s414_uploaded = 2131756404;

        public static int s414_uploading = 2131756405;

        public static int save = 2131756407;

        public static int server_change = 2131756412;

        public static int server_changed_logout = 2131756413;

        public static int server_current = 2131756414;

        public static int server_custom = 2131756415;

        public static int server_custom_hint = 2131756416;

        public static int server_fail = 2131756417;

        public static int server_invalid = 2131756418;

        public static int server_official = 2131756419;

        public static int server_ok = 2131756420;

        public static int server_testing = 2131756421;

        public static int server_title = 2131756422;

        public static int st_accepted = 2131756430;

        public static int st_arrived = 2131756431;

        public static int st_cancelled = 2131756432;

        public static int st_completed = 2131756433;

        public static int st_expired = 2131756434;

        public static int st_ongoing = 2131756435;

        public static int st_pending = 2131756436;

        public static int tagline = 2131756439;

        public static int trip_all_places = 2131756441;

        public static int trip_allow_luggage = 2131756442;

        public static int trip_allow_smoking = 2131756443;

        public static int trip_any_date = 2131756444;

        public static int trip_book = 2131756445;

        public static int trip_book_now = 2131756446;

        public static int trip_book_title = 2131756447;

        public static int trip_booking_amounts = 2131756448;

        public static int trip_booking_cancelled = 2131756449;

        public static int trip_booking_done = 2131756450;

        public static int trip_bookings_n = 2131756451;

        public static int trip_call = 2131756452;

        public static int trip_cancel_booking = 2131756453;

        public static int trip_cancel_booking_q = 2131756454;

        public static int trip_cancel_trip = 2131756455;

        public static int trip_cancel_trip_q = 2131756456;

        public static int trip_choose_place = 2131756457;

        public static int trip_clear = 2131756458;

        public static int trip_date = 2131756459;

        public static int trip_depart_at = 2131756460;

        public static int trip_depart_time = 2131756461;

        public static int trip_deposit_due = 2131756462;

        public static int trip_deposit_hint = 2131756463;

        public static int trip_deposit_now = 2131756464;

        public static int trip_deposit_paid = 2131756465;

        public static int trip_driver_line = 2131756466;

        public static int trip_driver_meta = 2131756467;

        public static int trip_drivers_only = 2131756468;

        public static int trip_err_book = 2131756469;

        public static int trip_err_cancel = 2131756470;

        public static int trip_err_load = 2131756471;

        public static int trip_err_publish = 2131756472;

        public static int trip_from = 2131756473;

        public static int trip_keep = 2131756474;

        public static int trip_label_private = 2131756475;

        public static int trip_label_shared = 2131756476;

        public static int trip_loading = 2131756477;

        public static int trip_login = 2131756478;

        public static int trip_login_required = 2131756479;

        public static int trip_luggage_no = 2131756480;

        public static int trip_luggage_yes = 2131756481;

        public static int trip_meeting_at = 2131756482;

        public static int trip_meeting_ph = 2131756483;

        public static int trip_meeting_point = 2131756484;

        public static int trip_method_cash = 2131756485;

        public static int trip_method_qr = 2131756486;

        public static int trip_mine_empty = 2131756487;

        public static int trip_mine_title = 2131756488;

        public static int trip_my_bookings = 2131756489;

        public static int trip_need_places = 2131756490;

        public static int trip_need_price = 2131756491;

        public static int trip_need_time = 2131756492;

        public static int trip_no_bookings = 2131756493;

        public static int trip_no_trip_bookings = 2131756494;

        public static int trip_no_trips = 2131756495;

        public static int trip_not_bookable = 2131756496;

        public static int trip_notes_at = 2131756497;

        public static int trip_notes_label = 2131756498;

        public static int trip_optional = 2131756499;

        public static int trip_paid = 2131756500;

        public static int trip_passenger = 2131756501;

        public static int trip_pay_cash = 2131756502;

        public static int trip_pay_cash_on = 2131756503;

        public static int trip_pay_default = 2131756504;

        public static int trip_pay_label_both = 2131756505;

        public static int trip_pay_label_cash = 2131756506;

        public static int trip_pay_label_qr = 2131756507;

        public static int trip_pay_qr = 2131756508;

        public static int trip_pay_rest_on_arrival = 2131756509;

        public static int trip_payments_at = 2131756510;

        public static int trip_payments_for_trip = 2131756511;

        public static int trip_pick_date = 2131756512;

        public static int trip_pick_time = 2131756513;

        public static int trip_price_per_seat = 2131756514;

        public static int trip_price_private = 2131756515;

        public static int trip_price_seat = 2131756516;

        public static int trip_price_whole = 2131756517;

        public static int trip_publish_btn = 2131756518;

        public static int trip_publish_title = 2131756519;

        public static int trip_published = 2131756520;

        public static int trip_remaining_at = 2131756521;

        public static int trip_reserved_until = 2131756522;

        public static int trip_results = 2131756523;

        public static int trip_route = 2131756524;

        public static int trip_search = 2131756525;

        public static int trip_search_title = 2131756526;

        public static int trip_seats_count = 2131756527;

        public static int trip_seats_left = 2131756528;

        public static int trip_seats_max = 2131756529;

        public static int trip_seats_n = 2131756530;

        public static int trip_smoking_no = 2131756531;

        public static int trip_smoking_yes = 2131756532;

        public static int trip_st_awaiting_confirm = 2131756533;

        public static int trip_st_cancelled = 2131756534;

        public static int trip_st_completed = 2131756535;

        public static int trip_st_confirmed = 2131756536;

        public static int trip_st_no_show = 2131756537;

        public static int trip_st_pending = 2131756538;

        public static int trip_subtitle = 2131756539;

        public static int trip_tab_bookings = 2131756540;

        public static int trip_tab_mine = 2131756541;

        public static int trip_tab_publish = 2131756542;

        public static int trip_tab_search = 2131756543;

        public static int trip_title = 2131756544;

        public static int trip_to = 2131756545;

        public static int trip_total_at = 2131756546;

        public static int trip_trip_cancelled = 2131756547;

        public static int trip_trip_type = 2131756548;

        public static int trip_tst_cancelled = 2131756549;

        public static int trip_tst_completed = 2131756550;

        public static int trip_tst_departed = 2131756551;

        public static int trip_tst_full = 2131756552;

        public static int trip_tst_open = 2131756553;

        public static int trip_type = 2131756554;

        public static int trip_type_all = 2131756555;

        public static int trip_type_private = 2131756556;

        public static int trip_type_private_filter = 2131756557;

        public static int trip_type_shared = 2131756558;

        public static int trip_type_shared_filter = 2131756559;

        public static int trip_women_only = 2131756560;

        public static int u413_about = 2131756561;

        public static int u413_account_title = 2131756562;

        public static int u413_app_section = 2131756563;

        public static int u413_appearance = 2131756564;

        public static int u413_bd_already = 2131756565;

        public static int u413_bd_b1 = 2131756566;

        public static int u413_bd_b2 = 2131756567;

        public static int u413_bd_b3 = 2131756568;

        public static int u413_bd_confirm = 2131756569;

        public static int u413_bd_contact = 2131756570;

        public static int u413_bd_done = 2131756571;

        public static int u413_bd_failed = 2131756572;

        public static int u413_bd_intro = 2131756573;

        public static int u413_bd_start = 2131756574;

        public static int u413_bd_title = 2131756575;

        public static int u413_call_us = 2131756576;

        public static int u413_car_plate = 2131756577;

        public static int u413_choose_save = 2131756578;

        public static int u413_choose_sub = 2131756579;

        public static int u413_choose_title = 2131756580;

        public static int u413_claim_hint = 2131756581;

        public static int u413_claim_title = 2131756582;

        public static int u413_claimed = 2131756583;

        public static int u413_contact = 2131756584;

        public static int u413_copied = 2131756585;

        public static int u413_copy = 2131756586;

        public static int u413_created = 2131756587;

        public static int u413_delete_account = 2131756588;

        public static int u413_delete_confirm_btn = 2131756589;

        public static int u413_delete_failed = 2131756590;

        public static int u413_delete_hint = 2131756591;

        public static int u413_delete_msg = 2131756592;

        public static int u413_delete_need_password = 2131756593;

        public static int u413_delete_password_hint = 2131756594;

        public static int u413_delete_title = 2131756595;

        public static int u413_delete_word = 2131756596;

        public static int u413_delete_word_hint = 2131756597;

        public static int u413_delete_word_wrong = 2131756598;

        public static int u413_deleted = 2131756599;

        public static int u413_details = 2131756600;

        public static int u413_distance = 2131756601;

        public static int u413_driver = 2131756602;

        public static int u413_duration = 2131756603;

        public static int u413_email = 2131756604;

        public static int u413_email_hint = 2131756605;

        public static int u413_email_invalid = 2131756606;

        public static int u413_email_us = 2131756607;

        public static int u413_emergency_hint = 2131756608;

        public static int u413_emergency_name = 2131756609;

        public static int u413_emergency_phone = 2131756610;

        public static int u413_emergency_phone_invalid = 2131756611;

        public static int u413_emergency_title = 2131756612;

        public static int u413_ended = 2131756613;

        public static int u413_facebook = 2131756614;

        public static int u413_fb_bug = 2131756615;

        public static int u413_fb_failed = 2131756616;

        public static int u413_fb_idea = 2131756617;

        public static int u413_fb_message_hint = 2131756618;

        public static int u413_fb_need_message = 2131756619;

        public static int u413_fb_need_type = 2131756620;

        public static int u413_fb_other = 2131756621;

        public static int u413_fb_photo = 2131756622;

        public static int u413_fb_photo_remove = 2131756623;

        public static int u413_fb_send = 2131756624;

        public static int u413_fb_sent = 2131756625;

        public static int u413_fb_voice = 2131756626;

        public static int u413_feedback_intro = 2131756627;

        public static int u413_feedback_title = 2131756628;

        public static int u413_first_name = 2131756629;

        public static int u413_from = 2131756630;

        public static int u413_hours = 2131756631;

        public static int u413_instagram = 2131756632;

        public static int u413_invite_code = 2131756633;

        public static int u413_invite_stats = 2131756634;

        public static int u413_invite_text = 2131756635;

        public static int u413_invite_title = 2131756636;

        public static int u413_last_name = 2131756637;

        public static int u413_legal = 2131756638;

        public static int u413_load_failed = 2131756639;

        public static int u413_login_btn = 2131756640;

        public static int u413_login_needed = 2131756641;

        public static int u413_logout_hint = 2131756642;

        public static int u413_m_appearance = 2131756643;

        public static int u413_m_become_driver = 2131756644;

        public static int u413_m_become_driver_sub = 2131756645;

        public static int u413_m_contact = 2131756646;

        public static int u413_m_feedback = 2131756647;

        public static int u413_m_guest = 2131756648;

        public static int u413_m_invite = 2131756649;

        public static int u413_m_more = 2131756650;

        public static int u413_m_my_vouchers = 2131756651;

        public static int u413_m_orders = 2131756652;

        public static int u413_m_orders_sub = 2131756653;

        public static int u413_m_personal = 2131756654;

        public static int u413_m_places = 2131756655;

        public static int u413_m_profile = 2131756656;

        public static int u413_m_settings = 2131756657;

        public static int u413_m_vouchers = 2131756658;

        public static int u413_menu_driver_settings = 2131756659;

        public static int u413_mode_auto = 2131756660;

        public static int u413_mode_auto_hint = 2131756661;

        public static int u413_mode_dark = 2131756662;

        public static int u413_mode_light = 2131756663;

        public static int u413_mode_title = 2131756664;

        public static int u413_my_rating = 2131756665;

        public static int u413_not_rated = 2131756666;

        public static int u413_old_server = 2131756667;

        public static int u413_order_title = 2131756668;

        public static int u413_orders_empty = 2131756669;

        public static int u413_orders_more = 2131756670;

        public static int u413_orders_title = 2131756671;

        public static int u413_password_need = 2131756672;

        public static int u413_password_save = 2131756673;

        public static int u413_password_title = 2131756674;

        public static int u413_pay_cash = 2131756675;

        public static int u413_pay_shamcash = 2131756676;

        public static int u413_pay_wallet = 2131756677;

        public static int u413_payment = 2131756678;

        public static int u413_personal_title = 2131756679;

        public static int u413_photo_delete = 2131756680;

        public static int u413_photo_delete_q = 2131756681;

        public static int u413_photo_deleted = 2131756682;

        public static int u413_photo_hint = 2131756683;

        public static int u413_photo_title = 2131756684;

        public static int u413_places_add_here = 2131756685;

        public static int u413_places_empty = 2131756686;

        public static int u413_places_hint = 2131756687;

        public static int u413_places_new = 2131756688;

        public static int u413_places_no_gps = 2131756689;

        public static int u413_places_pending = 2131756690;

        public static int u413_places_title = 2131756691;

        public static int u413_prev_btn = 2131756692;

        public static int u413_prev_eta = 2131756693;

        public static int u413_prev_service = 2131756694;

        public static int u413_prev_where = 2131756695;

        public static int u413_price = 2131756696;

        public static int u413_redeem_btn = 2131756697;

        public static int u413_redeem_hint = 2131756698;

        public static int u413_redeem_need = 2131756699;

        public static int u413_redeem_title = 2131756700;

        public static int u413_redeemed = 2131756701;

        public static int u413_repeat = 2131756702;

        public static int u413_retry = 2131756703;

        public static int u413_settings_title = 2131756704;

        public static int u413_share = 2131756705;

        public static int u413_share_text = 2131756706;

        public static int u413_share_whatsapp = 2131756707;

        public static int u413_social = 2131756708;

        public static int u413_started = 2131756709;

        public static int u413_style_fresh = 2131756710;

        public static int u413_style_fresh_hint = 2131756711;

        public static int u413_style_gold = 2131756712;

        public static int u413_style_gold_hint = 2131756713;

        public static int u413_style_title = 2131756714;

        public static int u413_support = 2131756715;

        public static int u413_support_sub = 2131756716;

        public static int u413_theme_saved = 2131756717;

        public static int u413_tiktok = 2131756718;

        public static int u413_times = 2131756719;

        public static int u413_to = 2131756720;

        public static int u413_v_amount = 2131756721;

        public static int u413_v_how = 2131756722;

        public static int u413_v_max = 2131756723;

        public static int u413_v_min = 2131756724;

        public static int u413_v_percent = 2131756725;

        public static int u413_v_until = 2131756726;

        public static int u413_v_uses = 2131756727;

        public static int u413_version = 2131756728;

        public static int u413_voucher_discount = 2131756729;

        public static int u413_vouchers_empty = 2131756730;

        public static int u413_vouchers_expired = 2131756731;

        public static int u413_vouchers_mine = 2131756732;

        public static int u413_vouchers_title = 2131756733;

        public static int u413_vouchers_used = 2131756734;

        public static int u413_whatsapp_us = 2131756735;

        public static int u413_x = 2131756736;

        public static int u413_you_paid = 2131756737;

        public static int unit_km = 2131756738;

        public static int unit_m = 2131756739;

        public static int v411_chat_title = 2131756741;

        public static int v411_delete = 2131756742;

        public static int v411_delete_saved = 2131756743;

        public static int v411_fav_add_voice = 2131756744;

        public static int v411_fav_deleted = 2131756745;

        public static int v411_fav_has_voice = 2131756746;

        public static int v411_fav_hint = 2131756747;

        public static int v411_fav_saved = 2131756748;

        public static int v411_fav_title = 2131756749;

        public static int v411_has_voice = 2131756750;

        public static int v411_mic_allow = 2131756751;

        public static int v411_mic_denied = 2131756752;

        public static int v411_mic_settings = 2131756753;

        public static int v411_mic_title = 2131756754;

        public static int v411_mic_why = 2131756755;

        public static int v411_open_settings = 2131756756;

        public static int v411_pause = 2131756757;

        public static int v411_pickup_hint = 2131756758;

        public static int v411_pickup_ready = 2131756759;

        public static int v411_pickup_sent = 2131756760;

        public static int v411_pickup_title = 2131756761;

        public static int v411_play = 2131756762;

        public static int v411_play_failed = 2131756763;

        public static int v411_record = 2131756764;

        public static int v411_record_failed = 2131756765;

        public static int v411_recorded_hint = 2131756766;

        public static int v411_recording = 2131756767;

        public static int v411_rider_voice = 2131756768;

        public static int v411_saved_voice = 2131756769;

        public static int v411_send = 2131756770;

        public static int v411_stop = 2131756771;

        public static int v411_tap_to_record = 2131756772;

        public static int v411_too_short = 2131756773;

        public static int v411_upload_failed = 2131756774;

        public static int v411_voice_message = 2131756775;

        public static int v411_your_pickup_voice = 2131756776;
    }

    public static final class style {
        private style() {
        }

        public static int R413 = 2131820868;

        public static int R413_Body = 2131820869;

        public static int R413_Button = 2131820870;

        public static int R413_Button_Danger = 2131820871;

        public static int R413_Button_Small = 2131820872;

        public static int R413_Button_Tonal = 2131820873;

        public static int R413_Circle = 2131820874;

        public static int R413_Label = 2131820875;

        public static int R413_Muted = 2131820876;

        public static int R413_Tag = 2131820877;

        public static int R413_Tag_Primary = 2131820878;

        public static int R413_TextButton = 2131820879;

        public static int R413_Title = 2131820880;

        public static int Taxi = 2131820960;

        public static int Taxi_Body = 2131820961;

        public static int Taxi_Button_Danger = 2131820962;

        public static int Taxi_Button_Ghost = 2131820963;

        public static int Taxi_Button_Gold = 2131820964;

        public static int Taxi_Button_Ok = 2131820965;

        public static int Taxi_Field = 2131820966;

        public static int Taxi_IconButton = 2131820967;

        public static int Taxi_IconTile = 2131820968;

        public static int Taxi_Label = 2131820969;

        public static int Taxi_Title = 2131820970;

        public static int Theme_TaxiSyria = 2131821200;

        public static int Theme_Taxi_Fresh_Dark = 2131821196;

        public static int Theme_Taxi_Fresh_Light = 2131821197;

        public static int Theme_Taxi_Gold_Dark = 2131821198;

        public static int Theme_Taxi_Gold_Light = 2131821199;
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 2131951616;

        public static int network_security_config = 2131951617;
    }
}
