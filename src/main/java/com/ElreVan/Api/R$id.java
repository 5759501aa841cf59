/*
 * Holds a fixed table of named int identifiers and nothing else: each public static final int
 * field binds one name to one integer, and the only member that is not a field is a private
 * constructor. There are no methods, no mutable state and no required call order; other code reads
 * the constants directly by name. The names are sorted case-sensitively, capitals before lower
 * case, and the values rise strictly in that same order. They also leave gaps, so any lookup or
 * arithmetic on them must follow the exact spellings and the exact numbers shown.
 */
package com.ElreVan.Api;

/**
 * The class is final and its constructor is private, so it cannot be subclassed or instantiated
 * from outside and serves only as a namespace for its constants. Every field is static final int
 * with a literal initialiser, which makes it a compile-time constant. The compiler copies the
 * number into each class that names it, so a changed value here reaches only classes compiled
 * again afterwards. The same property lets any of these fields be used as a case label in a switch
 * statement.
 */
public final class R$id {
   /**
    * This is the smallest value in the table, 2131296257, and the last field, zwToastText, holds
    * the largest, 2131297565. Every field between them is larger than the one before it, so no two
    * names share a number. A reverse lookup from a number back to a single name is therefore
    * unambiguous within this class. The ordering follows the names as plain character codes, which
    * is why every capitalised name comes before every lower-case one.
    */
   public static final int AboutGroup = 2131296257;
   public static final int AboutRow = 2131296258;
   /**
    * The numbering is not contiguous: AboutRow is 2131296258 and AddLayer is 2131296262, leaving
    * three unused values between them. Gaps like this occur throughout the table, so code must
    * never reach one constant by adding an offset to another unless both values are checked here.
    * Inserting, removing or renumbering a field changes nothing else automatically; each number
    * stands only for itself.
    */
   public static final int AddLayer = 2131296262;
   public static final int AddPaletteBtn = 2131296263;
   public static final int AlignBtn = 2131296264;
   public static final int AngularBtn = 2131296265;
   public static final int AnnotationBtn = 2131296266;
   public static final int AnnotationImageBtn = 2131296267;
   public static final int AnnotationImageEditorImage = 2131296268;
   public static final int AnnotationImageEditorText = 2131296269;
   public static final int AnnotationImageRow = 2131296270;
   public static final int AnnotationTextLimit = 2131296271;
   public static final int AppUnlockLinearLayout1 = 2131296272;
   public static final int ArcBtn = 2131296273;
   public static final int AreaBtn = 2131296274;
   public static final int ArrayBtn = 2131296275;
   public static final int ArrowBtn = 2131296276;
   public static final int AttributeListView = 2131296277;
   /**
    * The name must be referenced exactly as spelled here. A lookup that spells it any other way
    * names no field in this class and fails to compile.
    */
   public static final int AutosaveIntevalRangeBar = 2131296278;
   public static final int AutosaveRow = 2131296279;
   /**
    * BOTTOM (2131296280) and the lower-case bottom (2131296621) are separate constants with
    * different values, because Java names are case-sensitive. Code that tests an id against one of
    * them will not match the other. The same split holds for CENTER and center, TOP and top, and
    * Normal and normal.
    */
   public static final int BOTTOM = 2131296280;
   public static final int BlockInsertBtn = 2131296282;
   public static final int BlockPickerContainer = 2131296283;
   public static final int ByBlockGroup = 2131296284;
   public static final int ByBlockText = 2131296285;
   public static final int ByLayerGroup = 2131296286;
   public static final int ByLayerText = 2131296287;
   /**
    * CENTER is 2131296288, while the lower-case center further down is 2131296667. They are
    * distinct constants that happen to differ only in letter case, so a comparison against one
    * never matches the other.
    */
   public static final int CENTER = 2131296288;
   public static final int ChangeColorBtn = 2131296290;
   public static final int ChangeLayerBtn = 2131296291;
   public static final int ChangeLtypeBtn = 2131296292;
   public static final int CircleBtn = 2131296293;
   public static final int ContentView = 2131296295;
   public static final int ContentView2 = 2131296296;
   public static final int CoordinateBtn = 2131296297;
   public static final int CoordinatedSystemRow = 2131296298;
   public static final int CopyBtn = 2131296299;
   /**
    * Pairs ending in 1 and 2 sit next to each other when nothing else sorts between them.
    * DegreeView1 and DegreeView2 are 2131296300 and 2131296301, EditText1 and EditText2 are
    * 2131296311 and 2131296312, and TypeView1 and TypeView2 are 2131296402 and 2131296403. So in
    * each of these pairs the second value is the first plus one, which holds only for the pairs
    * checked here.
    */
   public static final int DegreeView1 = 2131296300;
   public static final int DegreeView2 = 2131296301;
   public static final int DimensionBtn = 2131296304;
   public static final int DistanceBtn = 2131296305;
   public static final int DrawBtn = 2131296306;
   public static final int DrawingButton = 2131296307;
   public static final int DrawingLayout = 2131296308;
   public static final int EditBlockBtn = 2131296309;
   public static final int EditDimStyleBtn = 2131296310;
   public static final int EditText1 = 2131296311;
   public static final int EditText2 = 2131296312;
   public static final int EditTextBtn = 2131296313;
   public static final int EraseBtn = 2131296314;
   public static final int ExportBtn = 2131296315;
   public static final int ExportTitle = 2131296316;
   public static final int ExportValue = 2131296317;
   public static final int FileInfoInsUnits = 2131296319;
   public static final int FileInfoModifiedTime = 2131296320;
   public static final int FileInfoSize = 2131296321;
   public static final int FileInfoType = 2131296322;
   public static final int FileInfoUnfoundFonts = 2131296323;
   public static final int FileInfoUnfoundXrefs = 2131296324;
   public static final int FileInfoVersion = 2131296325;
   public static final int FileName_text = 2131296326;
   public static final int FileUnitGroup = 2131296327;
   public static final int FileUnitInch = 2131296328;
   public static final int FileUnitMillimeter = 2131296329;
   public static final int FileUnitZWSettingRow = 2131296330;
   public static final int FillInner = 2131296331;
   public static final int FillInnerArc = 2131296332;
   public static final int FragmentContainer = 2131296333;
   public static final int FragmentRoot = 2131296334;
   public static final int FreelineBtn = 2131296335;
   public static final int Guideline = 2131296336;
   public static final int ImageBtn = 2131296337;
   public static final int InsertBlockBtn = 2131296338;
   public static final int LayerBgView = 2131296340;
   public static final int LayerBtn = 2131296341;
   public static final int LayerColorBtn = 2131296342;
   public static final int LayerList = 2131296343;
   public static final int LayerNameText = 2131296344;
   public static final int LayerStateBtn = 2131296345;
   public static final int LayoutBgView = 2131296346;
   public static final int LayoutNameText = 2131296347;
   public static final int LibraryButton = 2131296348;
   public static final int LibraryLayout = 2131296349;
   public static final int LibraryPannel = 2131296350;
   public static final int LineBtn = 2131296351;
   public static final int LinearBtn = 2131296352;
   public static final int LocationButton = 2131296353;
   public static final int LocationField = 2131296354;
   public static final int MTextBtn = 2131296356;
   public static final int MainToolsbarContainer = 2131296357;
   public static final int MeasureBtn = 2131296358;
   public static final int MirrorBtn = 2131296359;
   public static final int MirrorHorBtn = 2131296360;
   public static final int MirrorVerBtn = 2131296361;
   public static final int MleaderBtn = 2131296362;
   public static final int ModelBtn = 2131296363;
   public static final int MoreOperateBtn = 2131296364;
   public static final int MoveBtn = 2131296365;
   /**
    * Normal, at 2131296366, differs from the lower-case normal, at 2131297112, only in its first
    * letter. They are different constants, so switching between the two spellings changes the
    * number that a comparing class receives.
    */
   public static final int Normal = 2131296366;
   public static final int OrdinateBtn = 2131296367;
   public static final int OrthoModeRow = 2131296368;
   public static final int PolarTrackRow = 2131296371;
   public static final int PolylineBtn = 2131296372;
   public static final int RadialBtn = 2131296374;
   public static final int RectangleBtn = 2131296375;
   public static final int RelativePosBtn = 2131296376;
   public static final int RelativePosView = 2131296377;
   public static final int RevCloudBtn = 2131296378;
   public static final int RightBtn = 2131296379;
   public static final int RotateBtn = 2131296380;
   public static final int ScaleBtn = 2131296383;
   public static final int ScrollViewContainer = 2131296384;
   public static final int SelectRatio = 2131296385;
   public static final int ShowLineWidthRow = 2131296388;
   public static final int SimulateMouseRow = 2131296389;
   public static final int SmartPenBtn = 2131296390;
   public static final int SmartVoiceBtn = 2131296391;
   public static final int SnapRow = 2131296392;
   public static final int SnapSettingRow = 2131296393;
   public static final int SunlightModeRow = 2131296394;
   public static final int SyncPaletteBtn = 2131296395;
   /**
    * TOP is 2131296396 and the lower-case top is 2131297427. As with BOTTOM and bottom, the pair
    * are unrelated numbers that share a spelling up to case.
    */
   public static final int TOP = 2131296396;
   public static final int TextBtn = 2131296397;
   public static final int TextEditorText = 2131296398;
   public static final int TextX = 2131296399;
   public static final int TextY = 2131296400;
   public static final int TypeView1 = 2131296402;
   public static final int TypeView2 = 2131296403;
   /**
    * The unsuffixed name sorts before its numbered variants, because a shorter prefix comes first.
    * UnitInputLayout, UnitInputLayout1 and UnitInputLayout2 are therefore 2131296404, 2131296405
    * and 2131296406. UnitValueText, UnitValueText1 and UnitValueText2 follow the same pattern at
    * 2131296408 through 2131296410.
    */
   public static final int UnitInputLayout = 2131296404;
   public static final int UnitInputLayout1 = 2131296405;
   public static final int UnitInputLayout2 = 2131296406;
   public static final int UnitTypeView = 2131296407;
   public static final int UnitValueText = 2131296408;
   public static final int UnitValueText1 = 2131296409;
   public static final int UnitValueText2 = 2131296410;
   /**
    * Names starting with UnitView come before those starting with Uniteditor, because the capital
    * V has a lower character code than the lower-case e. That is why UnitViewTextView (2131296414)
    * is immediately followed by UniteditorDegreeView (2131296415), even though the two prefixes
    * look alike.
    */
   public static final int UnitView1 = 2131296411;
   public static final int UnitView2 = 2131296412;
   public static final int UnitViewDegreeView = 2131296413;
   public static final int UnitViewTextView = 2131296414;
   /**
    * Each Uniteditor name is directly followed by its variant ending in 2, giving five consecutive
    * pairs from 2131296415 to 2131296424. For example, UniteditorTextView is 2131296419 and
    * UniteditorTextView2 is 2131296420. UniteditorTypeView then follows at 2131296421, so a pair's
    * second member is its first plus one, but the next pair does not start at any fixed stride.
    */
   public static final int UniteditorDegreeView = 2131296415;
   public static final int UniteditorDegreeView2 = 2131296416;
   public static final int UniteditorErrorView = 2131296417;
   public static final int UniteditorErrorView2 = 2131296418;
   public static final int UniteditorTextView = 2131296419;
   public static final int UniteditorTextView2 = 2131296420;
   public static final int UniteditorTypeView = 2131296421;
   public static final int UniteditorTypeView2 = 2131296422;
   public static final int UniteditorView = 2131296423;
   public static final int UniteditorView2 = 2131296424;
   public static final int ViewModeBtn = 2131296427;
   public static final int VolumeZoomRow = 2131296428;
   /**
    * The four X names run from 2131296429 to 2131296432 and the four Y names from 2131296433 to
    * 2131296436, in the same order of suffixes. Each Y constant is therefore its X counterpart
    * plus four: XPos is 2131296431 and YPos is 2131296435. Any code relying on that offset depends
    * on these exact values and on no other name sorting into the block.
    */
   public static final int XBasePosTextEdit = 2131296429;
   public static final int XLastPosTextEdit = 2131296430;
   public static final int XPos = 2131296431;
   public static final int XPosTextEdit = 2131296432;
   public static final int YBasePosTextEdit = 2131296433;
   public static final int YLastPosTextEdit = 2131296434;
   public static final int YPos = 2131296435;
   public static final int YPosTextEdit = 2131296436;
   public static final int absolutePosLayout = 2131296437;
   /**
    * The gap here is wide. absolutePosLayout is 2131296437 and action0 is 2131296471, leaving 33
    * unused values between neighbouring names. This is a concrete case showing that the distance
    * between adjacent constants carries no meaning that code may rely on.
    */
   public static final int action0 = 2131296471;
   public static final int action_bar = 2131296473;
   public static final int action_bar_activity_content = 2131296474;
   public static final int action_bar_container = 2131296475;
   public static final int action_bar_root = 2131296476;
   public static final int action_bar_spinner = 2131296477;
   public static final int action_bar_subtitle = 2131296478;
   public static final int action_bar_title = 2131296479;
   public static final int action_container = 2131296480;
   public static final int action_context_bar = 2131296481;
   public static final int action_divider = 2131296482;
   public static final int action_image = 2131296483;
   public static final int action_menu_divider = 2131296484;
   public static final int action_menu_presenter = 2131296485;
   public static final int action_mode_bar = 2131296486;
   public static final int action_mode_bar_stub = 2131296487;
   public static final int action_mode_close_button = 2131296488;
   public static final int action_text = 2131296489;
   /**
    * The underscore has a lower character code than lower-case letters, so every name beginning
    * with action_ sorts before actionbar. That places actionbar at 2131296490, one above
    * action_text at 2131296489, and actions follows at 2131296491.
    */
   public static final int actionbar = 2131296490;
   public static final int actions = 2131296491;
   public static final int activity_chooser_view_content = 2131296497;
   public static final int add = 2131296498;
   public static final int addBtn = 2131296499;
   public static final int addImageButton = 2131296504;
   public static final int addLineType = 2131296505;
   public static final int alertTitle = 2131296512;
   /**
    * Each align name is followed by its variants ending in IB and TV, in that order, with
    * consecutive values. For example, alignBottom, alignBottomIB and alignBottomTV are 2131296513,
    * 2131296514 and 2131296515. The triples are interleaved by name rather than grouped by suffix,
    * so moving from one IB constant to the next requires a step of three, not one.
    */
   public static final int alignBottom = 2131296513;
   public static final int alignBottomIB = 2131296514;
   public static final int alignBottomTV = 2131296515;
   public static final int alignHor = 2131296516;
   public static final int alignHorCenter = 2131296517;
   public static final int alignHorCenterIB = 2131296518;
   public static final int alignHorCenterTV = 2131296519;
   public static final int alignHorIB = 2131296520;
   public static final int alignHorLandscape = 2131296521;
   public static final int alignHorLandscapeIB = 2131296522;
   public static final int alignHorLandscapeTV = 2131296523;
   public static final int alignHorTV = 2131296524;
   public static final int alignLeft = 2131296525;
   public static final int alignLeftIB = 2131296526;
   public static final int alignLeftTV = 2131296527;
   /**
    * alignOptionsToolsbarContainer falls between the alignLeft triple and the alignRight triple
    * because of its spelling. That breaks the stride of three: alignLeftTV is 2131296527 and
    * alignRight is 2131296529, a step of two.
    */
   public static final int alignOptionsToolsbarContainer = 2131296528;
   public static final int alignRight = 2131296529;
   public static final int alignRightIB = 2131296530;
   public static final int alignRightTV = 2131296531;
   public static final int alignTop = 2131296532;
   public static final int alignTopIB = 2131296533;
   public static final int alignTopTV = 2131296534;
   public static final int alignVer = 2131296535;
   public static final int alignVerCenter = 2131296536;
   public static final int alignVerCenterIB = 2131296537;
   public static final int alignVerCenterTV = 2131296538;
   public static final int alignVerIB = 2131296539;
   public static final int alignVerLandscape = 2131296540;
   public static final int alignVerLandscapeIB = 2131296541;
   public static final int alignVerLandscapeTV = 2131296542;
   public static final int alignVerTV = 2131296543;
   public static final int angleNumMinus = 2131296546;
   public static final int angleNumPlus = 2131296547;
   public static final int angleTextEdit = 2131296548;
   /**
    * The six annotationImage constants are contiguous, from annotationImage1 at 2131296549 to
    * annotationImage6 at 2131296554. Because every suffix is a single digit, sorting by name
    * matches numeric order, so annotationImage1 plus n - 1 gives annotationImageN for n from 1 to
    * 6. annotationImageDesc follows at 2131296555 and is not part of that run.
    */
   public static final int annotationImage1 = 2131296549;
   public static final int annotationImage2 = 2131296550;
   public static final int annotationImage3 = 2131296551;
   public static final int annotationImage4 = 2131296552;
   public static final int annotationImage5 = 2131296553;
   public static final int annotationImage6 = 2131296554;
   public static final int annotationImageDesc = 2131296555;
   public static final int annotationImageDescGroup = 2131296556;
   public static final int annotationImagePage = 2131296557;
   public static final int annotationImageView = 2131296558;
   public static final int annotationImageViewLayout = 2131296559;
   public static final int annotationImageViewpager = 2131296560;
   public static final int annotationToolsTitle = 2131296561;
   public static final int annotationToolsbarContainer = 2131296562;
   public static final int annotationimageview_actionbar = 2131296563;
   public static final int arrayCircleLayout = 2131296564;
   public static final int arrayRectangleLayout = 2131296565;
   public static final int arrayTitle = 2131296566;
   public static final int arrayTitleGap = 2131296567;
   public static final int arrayToolsbarContainer = 2131296568;
   /**
    * Names beginning array_ come after arrayToolsbarContainer because capital T sorts before the
    * underscore. That is why the snake_case array constants start at 2131296569 rather than
    * alongside the other array names.
    */
   public static final int array_edit_column_num_tv = 2131296569;
   public static final int array_edit_column_offset_tv = 2131296570;
   public static final int array_edit_row_num_tv = 2131296571;
   public static final int array_edit_row_offset_tv = 2131296572;
   public static final int arrowImageView = 2131296573;
   public static final int arrowRecyclerView = 2131296574;
   public static final int async = 2131296575;
   public static final int attributeEditLayout = 2131296576;
   public static final int attributePromt = 2131296577;
   public static final int attributeTag = 2131296578;
   public static final int attributeValue = 2131296579;
   public static final int auto = 2131296597;
   public static final int backButton = 2131296599;
   public static final int backButtonLayout = 2131296600;
   public static final int backGroup = 2131296601;
   public static final int backgroundView = 2131296602;
   public static final int baseXCircleTextEdit = 2131296605;
   public static final int baseYCircleTextEdit = 2131296606;
   public static final int bgView = 2131296610;
   public static final int blockGridView = 2131296611;
   public static final int blockName = 2131296612;
   public static final int blockPickerPage = 2131296613;
   public static final int blockPreview = 2131296614;
   public static final int blocking = 2131296615;
   public static final int blockpicker_actionbar = 2131296616;
   public static final int bottom = 2131296621;
   public static final int bottomSafeView = 2131296622;
   public static final int bottom_button1 = 2131296623;
   public static final int bottom_button2 = 2131296624;
   public static final int bottom_button3 = 2131296625;
   public static final int bottom_cancel = 2131296626;
   public static final int bottom_title = 2131296627;
   public static final int brushTouchView = 2131296636;
   public static final int bt_clear = 2131296637;
   /**
    * button0 through button9 occupy the ten consecutive values 2131296639 to 2131296648. With
    * single-digit suffixes, name order equals digit order, so button0 plus n equals buttonN for n
    * from 0 to 9. For example, 2131296639 + 7 = 2131296646, which is button7. buttonImage then
    * starts at 2131296650, not 2131296649.
    */
   public static final int button0 = 2131296639;
   public static final int button1 = 2131296640;
   public static final int button2 = 2131296641;
   public static final int button3 = 2131296642;
   public static final int button4 = 2131296643;
   public static final int button5 = 2131296644;
   public static final int button6 = 2131296645;
   public static final int button7 = 2131296646;
   public static final int button8 = 2131296647;
   public static final int button9 = 2131296648;
   public static final int buttonImage = 2131296650;
   public static final int buttonPanel = 2131296651;
   public static final int buttonText = 2131296652;
   public static final int button_erase = 2131296653;
   public static final int button_forgot_passcode = 2131296654;
   public static final int byLayerBlockGroup = 2131296655;
   public static final int cancelBtn = 2131296657;
   public static final int cancelSearchBtn = 2131296658;
   public static final int cancelSearchGroup = 2131296659;
   public static final int cancel_action = 2131296660;
   public static final int cardView = 2131296663;
   public static final int cclocation_actionBar = 2131296664;
   public static final int ceColorButton = 2131296665;
   public static final int ceColorRow = 2131296666;
   public static final int center = 2131296667;
   public static final int centerCircleXTextEdit = 2131296668;
   public static final int centerCircleYTextEdit = 2131296669;
   /**
    * checkBox (2131296676) and checkbox (2131296681) differ only in the case of one letter and are
    * separate constants. checkIndicator, checkItem and checkTitleView sort between them because
    * capital letters precede lower-case ones.
    */
   public static final int checkBox = 2131296676;
   public static final int checkBoxView = 2131296677;
   public static final int checkIndicator = 2131296678;
   public static final int checkItem = 2131296679;
   public static final int checkTitleView = 2131296680;
   /**
    * This lower-case spelling is a different constant from checkBox above. Code comparing against
    * one will not match the other.
    */
   public static final int checkbox = 2131296681;
   public static final int chronometer = 2131296684;
   public static final int clearBtn = 2131296685;
   public static final int closeAllBtn = 2131296689;
   public static final int closeButton = 2131296690;
   public static final int closeItem = 2131296692;
   public static final int cloudTouchView = 2131296698;
   public static final int cloudfolder_text = 2131296701;
   /**
    * The twelve colorBtn constants follow string order, not numeric order. colorBtn1 is
    * 2131296703, then colorBtn10, colorBtn11 and colorBtn12 take 2131296704 to 2131296706, and
    * colorBtn2 comes only at 2131296707. So colorBtn1 + 1 yields colorBtn10, not colorBtn2. Only
    * colorBtn2 to colorBtn9 form a run where adding one moves to the next digit; for example,
    * colorBtn2 + 7 = 2131296714 = colorBtn9.
    */
   public static final int colorBtn1 = 2131296703;
   public static final int colorBtn10 = 2131296704;
   public static final int colorBtn11 = 2131296705;
   public static final int colorBtn12 = 2131296706;
   public static final int colorBtn2 = 2131296707;
   public static final int colorBtn3 = 2131296708;
   public static final int colorBtn4 = 2131296709;
   public static final int colorBtn5 = 2131296710;
   public static final int colorBtn6 = 2131296711;
   public static final int colorBtn7 = 2131296712;
   public static final int colorBtn8 = 2131296713;
   public static final int colorBtn9 = 2131296714;
   public static final int colorImageView = 2131296715;
   public static final int colorPickerPage = 2131296716;
   public static final int colorRecyclerView = 2131296717;
   public static final int common_actionbar = 2131296729;
   public static final int common_actionbar_left = 2131296730;
   public static final int common_actionbar_leftbtn = 2131296731;
   public static final int common_actionbar_rightbtn = 2131296732;
   public static final int common_actionbar_title = 2131296733;
   public static final int common_bottombar = 2131296734;
   public static final int common_bottombar_title = 2131296735;
   public static final int common_bottompopup_layout = 2131296736;
   public static final int common_keyboard = 2131296737;
   public static final int complex_verticalbutton = 2131296738;
   /**
    * connectionLine1 to connectionLine6 are consecutive, from 2131296740 to 2131296745. Since the
    * suffixes are single digits, adding n - 1 to connectionLine1 gives connectionLineN.
    */
   public static final int connectionLine1 = 2131296740;
   public static final int connectionLine2 = 2131296741;
   public static final int connectionLine3 = 2131296742;
   public static final int connectionLine4 = 2131296743;
   public static final int connectionLine5 = 2131296744;
   public static final int connectionLine6 = 2131296745;
   public static final int container = 2131296746;
   public static final int content = 2131296748;
   public static final int contentPanel = 2131296749;
   public static final int coordinator = 2131296750;
   public static final int copyOptionsToolsbarContainer = 2131296754;
   public static final int currentColor = 2131296760;
   public static final int custom = 2131296761;
   public static final int customPanel = 2131296762;
   public static final int decor_content_parent = 2131296764;
   public static final int default_activity_button = 2131296765;
   /**
    * deleteBtn1 to deleteBtn6 are consecutive, from 2131296766 to 2131296771. Their single-digit
    * suffixes keep numeric and name order aligned, unlike the colorBtn and keyboardButton groups.
    */
   public static final int deleteBtn1 = 2131296766;
   public static final int deleteBtn2 = 2131296767;
   public static final int deleteBtn3 = 2131296768;
   public static final int deleteBtn4 = 2131296769;
   public static final int deleteBtn5 = 2131296770;
   public static final int deleteBtn6 = 2131296771;
   public static final int descView = 2131296775;
   public static final int design_bottom_sheet = 2131296776;
   public static final int design_menu_item_action_area = 2131296777;
   public static final int design_menu_item_action_area_stub = 2131296778;
   public static final int design_menu_item_text = 2131296779;
   public static final int design_navigation_view = 2131296780;
   public static final int dialogLayout = 2131296781;
   public static final int dimStyleHeightEdit = 2131296783;
   public static final int dimStyleHeightEditIv = 2131296784;
   public static final int dimStyleHeightEditLayout = 2131296785;
   public static final int dimStyleText = 2131296786;
   public static final int dimStyleTextEdit = 2131296787;
   public static final int dimStyleTextEditLayout = 2131296788;
   public static final int dimStyleTitle = 2131296789;
   public static final int dimensionToolsTitle = 2131296790;
   public static final int dimensionToolsbarContainer = 2131296791;
   public static final int dimstylePanel = 2131296793;
   public static final int dimstyleReset = 2131296794;
   public static final int dimstyleStyleLayout = 2131296795;
   public static final int dimstyleToolsbarContainer = 2131296796;
   public static final int dimstyleValueLayout = 2131296797;
   public static final int dividerView = 2131296803;
   public static final int doNotRemindAgain = 2131296804;
   public static final int drainageImage = 2131296806;
   public static final int drainageLayout = 2131296807;
   public static final int drainageText = 2131296808;
   public static final int drainageUrlCopy = 2131296809;
   public static final int drainageView = 2131296810;
   public static final int drawToolsbarContainer = 2131296811;
   public static final int dwgContentView = 2131296812;
   public static final int dwgFloatView = 2131296813;
   public static final int dwgPromtView = 2131296814;
   public static final int dwgView = 2131296815;
   public static final int dwgview_actionbar = 2131296816;
   public static final int edit_query = 2131296819;
   public static final int editlayout = 2131296820;
   public static final int emptyColorImage = 2131296825;
   public static final int end = 2131296830;
   public static final int endPt1X = 2131296831;
   public static final int endPt1Y = 2131296832;
   public static final int endPt2X = 2131296833;
   public static final int endPt2Y = 2131296834;
   public static final int endXPosTextEdit = 2131296835;
   public static final int endYPosTextEdit = 2131296836;
   public static final int end_padder = 2131296837;
   public static final int enterEditmodeButton = 2131296840;
   public static final int enterEditmodeGroup = 2131296841;
   public static final int eraseSelfButton = 2131296842;
   public static final int errorImage = 2131296843;
   public static final int etCObjectScale = 2131296845;
   public static final int etGScaleFactor = 2131296846;
   public static final int exitFullscreenBtn = 2131296850;
   public static final int expand_activities_button = 2131296852;
   public static final int expanded_menu = 2131296853;
   public static final int exportToolsbarContainer = 2131296856;
   public static final int exportViewLayout = 2131296857;
   public static final int fileInfoLayout = 2131296865;
   public static final int fileName = 2131296869;
   public static final int fileSnapShotBg = 2131296871;
   public static final int fileSnapShotGroup = 2131296872;
   public static final int fileSnapshot = 2131296873;
   public static final int fileinfo_actionbar = 2131296877;
   public static final int fill = 2131296881;
   public static final int fillAngleTextEdit = 2131296882;
   public static final int filled = 2131296885;
   public static final int fixed = 2131296886;
   public static final int forever = 2131296892;
   public static final int formatButton = 2131296893;
   public static final int formatField = 2131296894;
   public static final int formatLayout = 2131296895;
   public static final int formatTitle = 2131296896;
   public static final int fpsTextView = 2131296898;
   public static final int fullScreenButton = 2131296901;
   public static final int fullScreenGroup = 2131296902;
   public static final int functionView = 2131296903;
   public static final int ghost_view = 2131296904;
   public static final int gone = 2131296906;
   public static final int group_divider = 2131296910;
   public static final int guide_image_one = 2131296912;
   public static final int guide_image_two = 2131296913;
   public static final int guideline1 = 2131296915;
   public static final int guideline2 = 2131296916;
   public static final int home = 2131296928;
   public static final int icon = 2131296936;
   public static final int icon_group = 2131296937;
   public static final int image = 2131296940;
   public static final int imageGroup = 2131296941;
   public static final int imageInfoButton = 2131296942;
   public static final int imageInfoDesc = 2131296943;
   public static final int imageInfoPath = 2131296944;
   public static final int imageView = 2131296945;
   public static final int image_forgot_passcode = 2131296947;
   public static final int importBtn = 2131296949;
   public static final int info = 2131296950;
   public static final int infoContent = 2131296952;
   public static final int infoMore = 2131296953;
   public static final int infoTitle = 2131296955;
   public static final int input = 2131296957;
   public static final int inputField = 2131296958;
   public static final int insertImageTouchLayer = 2131296959;
   public static final int insertImageViewGroup = 2131296960;
   public static final int insert_Image = 2131296961;
   public static final int insertedImageLayer = 2131296962;
   public static final int invisible = 2131296963;
   public static final int italic = 2131296964;
   public static final int item_image = 2131296965;
   public static final int item_text = 2131296966;
   public static final int item_touch_helper_previous_elevation = 2131296967;
   /**
    * keyboardButton0 to keyboardButton13 are sorted as strings. keyboardButton0 and
    * keyboardButton1 are 2131296969 and 2131296970, then keyboardButton10 to keyboardButton13 take
    * 2131296971 to 2131296974, and keyboardButton2 starts at 2131296975. So keyboardButton1 + 1
    * gives keyboardButton10. keyboardButton2 is keyboardButton0 + 6, and keyboardButton9 is
    * 2131296982. keyboardButtonTab follows at 2131296983.
    */
   public static final int keyboardButton0 = 2131296969;
   public static final int keyboardButton1 = 2131296970;
   public static final int keyboardButton10 = 2131296971;
   public static final int keyboardButton11 = 2131296972;
   public static final int keyboardButton12 = 2131296973;
   public static final int keyboardButton13 = 2131296974;
   public static final int keyboardButton2 = 2131296975;
   public static final int keyboardButton3 = 2131296976;
   public static final int keyboardButton4 = 2131296977;
   public static final int keyboardButton5 = 2131296978;
   public static final int keyboardButton6 = 2131296979;
   public static final int keyboardButton7 = 2131296980;
   public static final int keyboardButton8 = 2131296981;
   public static final int keyboardButton9 = 2131296982;
   public static final int keyboardButtonTab = 2131296983;
   public static final int keyboardScrollView = 2131296984;
   public static final int keyboardSpaceTab = 2131296985;
   public static final int labeled = 2131296986;
   public static final int largeLabel = 2131296988;
   public static final int lastPoint = 2131296989;
   public static final int layerListContainer = 2131296991;
   public static final int layerToolsTitle = 2131296992;
   public static final int layerlist_listview = 2131296993;
   public static final int layout_item = 2131296994;
   /**
    * layoutcolor_btn1 to layoutcolor_btn5 run consecutively from 2131296995 to 2131296999.
    * layoutlist_listview follows directly at 2131297000.
    */
   public static final int layoutcolor_btn1 = 2131296995;
   public static final int layoutcolor_btn2 = 2131296996;
   public static final int layoutcolor_btn3 = 2131296997;
   public static final int layoutcolor_btn4 = 2131296998;
   public static final int layoutcolor_btn5 = 2131296999;
   public static final int layoutlist_listview = 2131297000;
   public static final int layouttools_item_layout = 2131297001;
   public static final int lbPoint = 2131297002;
   public static final int left = 2131297003;
   public static final int leftBtn = 2131297004;
   public static final int leftButton = 2131297005;
   public static final int leftGroup = 2131297006;
   public static final int leftSafeView = 2131297007;
   public static final int leftText = 2131297008;
   public static final int left_space = 2131297009;
   public static final int lengthTextEdit = 2131297010;
   public static final int lengthUnit = 2131297011;
   public static final int line1 = 2131297013;
   public static final int line3 = 2131297014;
   public static final int lineNumMinus = 2131297015;
   public static final int lineNumPlus = 2131297016;
   public static final int lineNumTextEdit = 2131297017;
   public static final int lineShiftTextEdit = 2131297018;
   public static final int lineShiftUnit = 2131297019;
   public static final int lineTypeRow = 2131297020;
   public static final int lineTypeValue = 2131297021;
   public static final int linetypeToolsbarContainer = 2131297022;
   public static final int listCardView = 2131297023;
   public static final int listMode = 2131297024;
   public static final int listView = 2131297025;
   public static final int list_item = 2131297027;
   public static final int locationLabel = 2131297035;
   /**
    * The three names beginning lt sort by their third letter, A, P and S, giving consecutive
    * values 2131297051, 2131297052 and 2131297053. The gap before them, from locationLabel at
    * 2131297035, is 16.
    */
   public static final int ltAddLayout = 2131297051;
   public static final int ltPoint = 2131297052;
   public static final int ltSettingLayout = 2131297053;
   public static final int main_root = 2131297056;
   public static final int markToolsBottombarContainer = 2131297059;
   public static final int maskDwgView = 2131297060;
   public static final int masked = 2131297061;
   public static final int measureToolsTitle = 2131297065;
   public static final int measureToolsbarContainer = 2131297066;
   public static final int media_actions = 2131297067;
   public static final int message = 2131297070;
   public static final int messageText = 2131297071;
   public static final int mini = 2131297074;
   public static final int mirrorOptionsToolsbarContainer = 2131297075;
   public static final int modelToolsbarContainer = 2131297080;
   public static final int moreButton = 2131297085;
   public static final int moreButtonGroup = 2131297086;
   public static final int moreItem = 2131297087;
   public static final int moveAngle = 2131297088;
   public static final int moveLength = 2131297091;
   public static final int moveOptionsToolsbarContainer = 2131297092;
   public static final int mtrl_child_content_container = 2131297096;
   public static final int mtrl_internal_children_alpha_tag = 2131297097;
   public static final int multifile_delete = 2131297098;
   public static final int multiply = 2131297099;
   public static final int navigation_header_container = 2131297100;
   public static final int neutralBtn = 2131297103;
   public static final int nextSearchBtn = 2131297109;
   public static final int nextSearchGroup = 2131297110;
   public static final int none = 2131297111;
   /**
    * The lower-case normal is 2131297112, distinct from the capitalised Normal near the top of the
    * table. normalAlign follows at 2131297114, skipping one value.
    */
   public static final int normal = 2131297112;
   public static final int normalAlign = 2131297114;
   public static final int normalAlignLayout = 2131297115;
   public static final int notification_background = 2131297116;
   public static final int notification_main_column = 2131297117;
   public static final int notification_main_column_container = 2131297118;
   public static final int objectAlign = 2131297119;
   public static final int okBtn = 2131297122;
   public static final int openOtherBtn = 2131297124;
   public static final int optionTitle = 2131297126;
   public static final int optionTitleOne = 2131297127;
   public static final int optionTitleText = 2131297128;
   public static final int optionTitleTwo = 2131297129;
   public static final int outline = 2131297130;
   public static final int packed = 2131297132;
   public static final int paletteBtn = 2131297134;
   public static final int paletteDropDown = 2131297135;
   public static final int paletteTitle = 2131297136;
   public static final int panelWrapper = 2131297137;
   public static final int parallax = 2131297138;
   public static final int parent = 2131297139;
   public static final int parentPanel = 2131297140;
   public static final int parent_matrix = 2131297141;
   public static final int passcode_logo = 2131297145;
   public static final int percent = 2131297147;
   public static final int pickColorImageView = 2131297153;
   public static final int pin = 2131297154;
   public static final int pin_code_row = 2131297155;
   /**
    * pincode_1 to pincode_4 are consecutive, from 2131297156 to 2131297159. pincode_1 plus n - 1
    * equals pincode_n for n from 1 to 4, and pin_code_row just before them is a separate constant.
    */
   public static final int pincode_1 = 2131297156;
   public static final int pincode_2 = 2131297157;
   public static final int pincode_3 = 2131297158;
   public static final int pincode_4 = 2131297159;
   public static final int preSearchBtn = 2131297167;
   public static final int preSearchGroup = 2131297168;
   public static final int precisionRow = 2131297169;
   public static final int precisionValue = 2131297170;
   public static final int previewProgressView = 2131297171;
   public static final int previewView = 2131297172;
   public static final int progressBar = 2131297177;
   public static final int progressText = 2131297178;
   public static final int progressView = 2131297179;
   public static final int progress_circular = 2131297182;
   public static final int progress_horizontal = 2131297183;
   public static final int projectNumMinus = 2131297184;
   public static final int projectNumPlus = 2131297185;
   public static final int projectNumTextEdit = 2131297186;
   public static final int promtBgView = 2131297188;
   public static final int promtTextGroup = 2131297189;
   public static final int promtTextView = 2131297190;
   public static final int quickShareLayout = 2131297200;
   public static final int radio = 2131297201;
   public static final int rbPoint = 2131297203;
   public static final int redoButton = 2131297208;
   public static final int redoGroup = 2131297209;
   public static final int relativePosLayout = 2131297212;
   public static final int right = 2131297217;
   /**
    * right is 2131297217, and the names extending it follow without a gap up to right_space at
    * 2131297227. Capitalised suffixes such as rightBtnButton sort before right_icon because
    * capital letters precede the underscore, and right_icon precedes right_side.
    */
   public static final int rightBtnButton = 2131297218;
   public static final int rightBtnLayout = 2131297219;
   public static final int rightBtnText = 2131297220;
   public static final int rightButton = 2131297221;
   public static final int rightGroup = 2131297222;
   public static final int rightSafeView = 2131297223;
   public static final int rightText = 2131297224;
   public static final int right_icon = 2131297225;
   public static final int right_side = 2131297226;
   public static final int right_space = 2131297227;
   public static final int rotateAngelMinus = 2131297231;
   public static final int rotateAngelPlus = 2131297232;
   public static final int rotateAngelTextEdit = 2131297233;
   public static final int rotateButton = 2131297234;
   public static final int rotateOptionsToolsbarContainer = 2131297235;
   public static final int rotateToLeft = 2131297236;
   public static final int rotateToRight = 2131297237;
   public static final int rowNumMinus = 2131297238;
   public static final int rowNumPlus = 2131297239;
   public static final int rowNumTextEdit = 2131297240;
   public static final int rowShiftTextEdit = 2131297241;
   public static final int rowShiftUnit = 2131297242;
   public static final int row_detail = 2131297243;
   public static final int row_fileimage = 2131297244;
   public static final int row_fileimage_layout = 2131297245;
   public static final int row_filename = 2131297246;
   public static final int row_title = 2131297247;
   public static final int rsButton = 2131297248;
   public static final int rsGroup = 2131297249;
   public static final int rtPoint = 2131297250;
   public static final int saveButton = 2131297253;
   public static final int saveGroup = 2131297254;
   public static final int saveSpace = 2131297255;
   public static final int save_image_matrix = 2131297256;
   public static final int save_non_transition_alpha = 2131297257;
   public static final int save_scale_type = 2131297258;
   public static final int scaleButton = 2131297259;
   public static final int scaleOptionsToolsbarContainer = 2131297260;
   public static final int screen = 2131297263;
   public static final int scrollContainer = 2131297265;
   public static final int scrollIndicatorDown = 2131297266;
   public static final int scrollIndicatorUp = 2131297267;
   public static final int scrollView = 2131297268;
   public static final int scrollable = 2131297269;
   public static final int searchBarGroup = 2131297271;
   public static final int searchButton = 2131297272;
   public static final int searchButtonGroup = 2131297273;
   public static final int searchField = 2131297274;
   public static final int searchResult = 2131297276;
   public static final int searchSettingBtn = 2131297278;
   public static final int searchSettingGroup = 2131297279;
   public static final int search_badge = 2131297281;
   public static final int search_bar = 2131297282;
   public static final int search_button = 2131297283;
   public static final int search_close_btn = 2131297284;
   public static final int search_edit_frame = 2131297285;
   public static final int search_go_btn = 2131297286;
   public static final int search_mag_icon = 2131297287;
   public static final int search_plate = 2131297288;
   public static final int search_src_text = 2131297289;
   public static final int search_voice_btn = 2131297290;
   public static final int segmentGroup = 2131297291;
   public static final int select_dialog_listview = 2131297292;
   public static final int selected = 2131297293;
   public static final int selectionToolsbarContainer = 2131297296;
   public static final int setLineTypeParamsLayout = 2131297297;
   public static final int settingAccessoryView = 2131297298;
   public static final int settingDetailView = 2131297299;
   public static final int settingImage = 2131297300;
   public static final int settingSeparteView = 2131297301;
   public static final int settingSubTitle = 2131297302;
   public static final int settingSwitchButton = 2131297303;
   public static final int settingTitle = 2131297305;
   public static final int settingTitleGroup = 2131297306;
   public static final int shareButton = 2131297309;
   public static final int shareButtonGroup = 2131297310;
   public static final int shareImageView = 2131297313;
   public static final int shareLayout = 2131297314;
   public static final int shareNormalLayout = 2131297315;
   public static final int shareRecyclerView = 2131297316;
   public static final int shareTextView = 2131297318;
   /**
    * The shareWith names alternate between a base name and the same name ending in Btn. For
    * example, shareWithDWF is 2131297321 and shareWithDWFBtn is 2131297322. Each Btn constant is
    * its base plus one, and the next base is a further step of one.
    */
   public static final int shareWithDWF = 2131297321;
   public static final int shareWithDWFBtn = 2131297322;
   public static final int shareWithFile = 2131297323;
   public static final int shareWithFileBtn = 2131297324;
   public static final int shareWithPDF = 2131297325;
   public static final int shareWithPDFBtn = 2131297326;
   public static final int shareWithPic = 2131297327;
   public static final int shareWithPicBtn = 2131297328;
   public static final int shortcut = 2131297329;
   public static final int smallLabel = 2131297338;
   public static final int snackbar_action = 2131297339;
   public static final int snackbar_text = 2131297340;
   public static final int snapshotListLeft = 2131297343;
   public static final int snapshotListRight = 2131297344;
   public static final int snapshotListView = 2131297345;
   /**
    * space_1 to space_4 run from 2131297351 to 2131297354, and spacer follows at 2131297355. The
    * run is contiguous only for these four suffixed names.
    */
   public static final int space_1 = 2131297351;
   public static final int space_2 = 2131297352;
   public static final int space_3 = 2131297353;
   public static final int space_4 = 2131297354;
   public static final int spacer = 2131297355;
   /**
    * speficyPoint and speficyPointGap must be referenced with exactly this spelling; they hold
    * 2131297357 and 2131297358.
    */
   public static final int speficyPoint = 2131297357;
   public static final int speficyPointGap = 2131297358;
   public static final int split_action_bar = 2131297362;
   public static final int spread = 2131297363;
   public static final int spread_inside = 2131297364;
   public static final int src_atop = 2131297365;
   public static final int src_in = 2131297366;
   public static final int src_over = 2131297367;
   public static final int start = 2131297369;
   /**
    * Within each start point, X sorts before Y, and point 1 before point 2. So startPt1X,
    * startPt1Y, startPt2X and startPt2Y are 2131297371 to 2131297374. The endPt constants use the
    * same layout at 2131296831 to 2131296834, a fixed difference of 540 for these four pairs.
    */
   public static final int startPt1X = 2131297371;
   public static final int startPt1Y = 2131297372;
   public static final int startPt2X = 2131297373;
   public static final int startPt2Y = 2131297374;
   public static final int startXPosTextEdit = 2131297375;
   public static final int startYPosTextEdit = 2131297376;
   public static final int status_bar_latest_event_content = 2131297377;
   public static final int stretch = 2131297378;
   public static final int submenuarrow = 2131297379;
   public static final int submit_area = 2131297380;
   public static final int switchButton = 2131297381;
   public static final int switchButtonTV = 2131297382;
   public static final int switchFileButton = 2131297383;
   public static final int switchFileGroup = 2131297384;
   public static final int switchFileText = 2131297385;
   public static final int switchLineTypeFile = 2131297386;
   public static final int switchModeText = 2131297387;
   public static final int tabMode = 2131297391;
   public static final int tableLayout1 = 2131297392;
   public static final int tag_transition_group = 2131297398;
   public static final int tag_unhandled_key_event_manager = 2131297399;
   public static final int tag_unhandled_key_listeners = 2131297400;
   public static final int text = 2131297401;
   public static final int text2 = 2131297402;
   public static final int textSpacerNoButtons = 2131297403;
   public static final int textSpacerNoTitle = 2131297404;
   public static final int text_input_password_toggle = 2131297406;
   public static final int texteditorToolsbarContainer = 2131297408;
   public static final int textinput_counter = 2131297409;
   public static final int textinput_error = 2131297410;
   public static final int textinput_helper_text = 2131297411;
   public static final int threeObjectLandScapeLayout = 2131297412;
   public static final int threeObjectLayout = 2131297413;
   public static final int time = 2131297417;
   public static final int title = 2131297418;
   public static final int titleBar = 2131297419;
   public static final int titleDividerNoCustom = 2131297420;
   public static final int titleText = 2131297423;
   public static final int titleView = 2131297424;
   public static final int title_message = 2131297425;
   public static final int title_template = 2131297426;
   public static final int top = 2131297427;
   public static final int topPanel = 2131297428;
   public static final int topSafeView = 2131297429;
   public static final int top_message = 2131297431;
   public static final int touch_outside = 2131297432;
   public static final int transition_current_scene = 2131297433;
   public static final int transition_layout_save = 2131297434;
   public static final int transition_position = 2131297435;
   public static final int transition_scene_layoutid_cache = 2131297436;
   public static final int transition_transform = 2131297437;
   public static final int typeButton = 2131297454;
   public static final int typeField = 2131297455;
   public static final int typeLayout = 2131297456;
   public static final int typeTitle = 2131297457;
   public static final int undoBtn = 2131297475;
   public static final int undoButton = 2131297476;
   public static final int undoGroup = 2131297477;
   public static final int uniform = 2131297478;
   public static final int unitInputView = 2131297479;
   public static final int uniteditorToolsbarContainer = 2131297480;
   public static final int unitviewToolsbarContainer = 2131297481;
   public static final int unlabeled = 2131297483;
   public static final int up = 2131297485;
   public static final int view_offset_helper = 2131297522;
   public static final int viewbtn_back = 2131297526;
   public static final int viewbtn_bottom = 2131297527;
   public static final int viewbtn_front = 2131297528;
   public static final int viewbtn_home = 2131297529;
   public static final int viewbtn_left = 2131297530;
   /**
    * The viewbtn names are in alphabetical order, not compass or spatial order. ne, nw, right, se
    * and sw take 2131297531 to 2131297535 between viewbtn_left and viewbtn_top. Code that steps
    * through them numerically visits them in that spelling order.
    */
   public static final int viewbtn_ne = 2131297531;
   public static final int viewbtn_nw = 2131297532;
   public static final int viewbtn_right = 2131297533;
   public static final int viewbtn_se = 2131297534;
   public static final int viewbtn_sw = 2131297535;
   public static final int viewbtn_top = 2131297536;
   public static final int viewbtngroup = 2131297537;
   public static final int viewmodeToolsbarContainer = 2131297538;
   public static final int viewmode_2d = 2131297539;
   public static final int viewmode_3dsolid = 2131297540;
   public static final int viewmode_3dwireframe = 2131297541;
   public static final int viewmode_bottom_layout = 2131297542;
   public static final int viewmode_tab = 2131297543;
   public static final int visible = 2131297544;
   /**
    * wrap (2131297558) and wrap_content (2131297559) are distinct constants even though one name
    * is a prefix of the other. The shorter name sorts first.
    */
   public static final int wrap = 2131297558;
   public static final int wrap_content = 2131297559;
   public static final int xText = 2131297560;
   public static final int yText = 2131297561;
   public static final int zoomAllButton = 2131297562;
   public static final int zoomAllGroup = 2131297563;
   public static final int zwKeyboardView = 2131297564;
   /**
    * This is the largest value in the table. From 2131296257 to 2131297565 inclusive there are
    * 1309 integers, and the class defines 813 constants, so 496 values in that span belong to no
    * name here. Treating an arbitrary number in the span as valid would therefore be wrong.
    */
   public static final int zwToastText = 2131297565;

   /**
    * The empty private constructor stops other classes from creating instances. Together with the
    * final class modifier, it leaves the static constants as the only way to use this class.
    */
   private R$id() {
   }
}
