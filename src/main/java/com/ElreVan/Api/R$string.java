/*
 * Holds a flat table of named int constants and nothing else: no method here reads, writes or
 * combines them, so all behaviour lives in the code that refers to them. Every field is public
 * static final and set from an int literal, which makes each one a compile-time constant that
 * javac copies into any class that names it; a changed value here reaches such classes only after
 * they are recompiled too. The values climb from 2131558400 at the top to 2131559406 at the
 * bottom, each larger than the one above it, so no two names share a value. The class can be
 * neither extended nor instantiated from outside.
 */
package com.ElreVan.Api;

/**
 * The dollar sign is an ordinary identifier character in Java, so callers write the qualified name
 * in full, as R$string.About. Being final, the class cannot be subclassed, and with only static
 * members there is no per-object state, so every reader sees the same fixed values. The fields are
 * listed in case-sensitive character order of their names: all names that start with an upper-case
 * letter come before those that start with a lower-case one, and within that order the numeric
 * values also rise.
 */
public final class R$string
{

    /**
     * AM is 2131558400 and PM further down is 2131558891, 491 apart, so code that picks between
     * the two must name each constant rather than compute one from the other.
     */
    public static final int AM = 2131558400;
    /**
     * The values are not a dense run: About is 2131558402 but AboutPromt is 2131558403 and
     * AccountDeleted 2131558404, then AddLinetype jumps to 2131558409. Code must never derive one
     * constant by adding a count or an index to another, since the step between neighbours varies.
     */
    public static final int APIFileNotExist = 2131558401;
    public static final int About = 2131558402;
    public static final int AboutPromt = 2131558403;
    public static final int AccountDeleted = 2131558404;
    public static final int AddLinetype = 2131558409;
    public static final int AlignDimensionText = 2131558424;
    public static final int AlignText = 2131558425;
    public static final int AllFileStroage = 2131558427;
    public static final int AllowPermissionPromt = 2131558428;
    public static final int AngleText = 2131558430;
    /**
     * Units of measure are spread through the alphabetical listing rather than ordered by size:
     * Angstroms is 2131558431, AstronomicalUnits 2131558448, Centimeters 2131558499 and Meters
     * 2131558803. Any list that pairs a unit setting with one of these needs an explicit table,
     * because neither the values nor their order follow the physical scale.
     */
    public static final int Angstroms = 2131558431;
    public static final int AngularDimensionText = 2131558432;
    public static final int Annotate = 2131558433;
    public static final int AnnotateTools = 2131558434;
    public static final int AnnotationImage = 2131558435;
    public static final int AnnotationImageSummary = 2131558436;
    public static final int AnnotationTextLimit = 2131558437;
    /**
     * Month names sit at unrelated values: April is 2131558440, August 2131558450, December
     * 2131558558, January 2131558750. A month number cannot be turned into one of these by
     * arithmetic; an array such as {January, February, March, ...} built from the named constants
     * is the only way that matches the code.
     */
    public static final int April = 2131558440;
    public static final int ArcDimensionText = 2131558441;
    public static final int ArcText = 2131558442;
    public static final int AreaTextText = 2131558443;
    public static final int Array = 2131558444;
    public static final int ArrayAngle = 2131558445;
    public static final int Arrow = 2131558446;
    public static final int ArrowStyle = 2131558447;
    public static final int AstronomicalUnits = 2131558448;
    public static final int AttributeEditor = 2131558449;
    public static final int August = 2131558450;
    public static final int AuthenticateExpired = 2131558451;
    public static final int AuthenticateFailedAndLoginAgain = 2131558452;
    /**
     * Autosave through AutosaveUnit form a consecutive run, 2131558454 to 2131558459, six values
     * each one above the last, but the run is bounded by a gap on each side (2131558452 before it
     * and 2131558461 after), so the adjacency is incidental and not a rule to lean on.
     */
    public static final int Autosave = 2131558454;
    public static final int AutosaveInteval = 2131558455;
    public static final int AutosaveIntevalSummary = 2131558456;
    public static final int AutosaveSummary = 2131558457;
    public static final int AutosaveTips = 2131558458;
    public static final int AutosaveUnit = 2131558459;
    public static final int Back2 = 2131558461;
    public static final int BackgroundColorText = 2131558462;
    public static final int BasePoint = 2131558465;
    public static final int BlockCreated = 2131558468;
    public static final int BlockDeleted = 2131558469;
    public static final int BlockExist = 2131558470;
    public static final int BlockText = 2131558471;
    public static final int BottomAlign = 2131558472;
    public static final int ByBlockText = 2131558477;
    public static final int ByLayerText = 2131558478;
    public static final int Camera = 2131558481;
    public static final int CameraPermissionPromt = 2131558483;
    /**
     * Cancel is 2131558484, while the other answer words lie far away: No at 2131558842, OK at
     * 2131558871 and Yes at 2131559224. Dialogs pairing these pass each constant separately.
     */
    public static final int Cancel = 2131558484;
    public static final int CannotDeleteLayer = 2131558486;
    public static final int CannotFindMatchText = 2131558487;
    public static final int CannotOpenFile = 2131558490;
    public static final int CannotSetAsCurrentLayer = 2131558491;
    /**
     * CenPoint (2131558496) and CenterPoint (2131558498) are distinct constants two apart;
     * swapping one for the other picks a different entry without any compile error, since both are
     * plain ints.
     */
    public static final int CenPoint = 2131558496;
    public static final int CenterHorizontally = 2131558497;
    public static final int CenterPoint = 2131558498;
    public static final int Centimeters = 2131558499;
    public static final int ChangeCLayerTips = 2131558500;
    public static final int Choose = 2131558505;
    public static final int ChooseAttachType = 2131558506;
    public static final int CircleText = 2131558507;
    public static final int CircularArray = 2131558508;
    public static final int ClientAdded = 2131558509;
    public static final int ClientUpgradeAndLoginAgain = 2131558510;
    public static final int Close = 2131558511;
    public static final int CloseAllFile = 2131558512;
    public static final int CloseDrawing = 2131558513;
    public static final int CloseMeasuringTool = 2131558514;
    public static final int CloseWithoutSaving = 2131558515;
    public static final int CloudDrawings = 2131558517;
    public static final int CloudFolders = 2131558518;
    public static final int ColorEditor = 2131558521;
    public static final int ColorText = 2131558522;
    public static final int ColoringTools = 2131558523;
    public static final int ColumnOffset = 2131558524;
    public static final int Columns = 2131558525;
    public static final int Conflict = 2131558527;
    public static final int ConvertToText = 2131558530;
    public static final int CoordinateDimensionText = 2131558531;
    public static final int CoordinatedSystem = 2131558532;
    public static final int CoordinatedSystemSummary = 2131558533;
    public static final int Copy = 2131558534;
    public static final int CopyDownloadLink = 2131558535;
    public static final int CopyText = 2131558537;
    /**
     * Several names pair an action with a failure form, such as CreateBlockFailed at 2131558546
     * next to CreateEmptyPalette at 2131558548; since every value is an int, the compiler cannot
     * catch one constant passed where another was meant, so the name at each use site is the only
     * safeguard.
     */
    public static final int CreateBlockFailed = 2131558546;
    public static final int CreateEmptyPalette = 2131558548;
    public static final int CreateLayer = 2131558549;
    public static final int CreatePalette = 2131558550;
    public static final int CreatePaletteFailed = 2131558551;
    public static final int CurrentObjectScale = 2131558554;
    public static final int DWFShare = 2131558557;
    public static final int December = 2131558558;
    public static final int Decimeters = 2131558559;
    public static final int DefaultFileChangedTips = 2131558565;
    public static final int DefaultFileUnit = 2131558566;
    public static final int DefaultFileUnitSummary = 2131558567;
    public static final int Dekameters = 2131558568;
    public static final int Delete = 2131558569;
    public static final int DeleteBlockFailed = 2131558570;
    public static final int DeletePalette = 2131558576;
    public static final int DeletePaletteFailed = 2131558577;
    public static final int DeleteSourceObject = 2131558578;
    public static final int DimStyleText = 2131558583;
    public static final int Dimension = 2131558584;
    public static final int DimensionTools = 2131558585;
    public static final int Display = 2131558589;
    public static final int DistanceText = 2131558590;
    public static final int DoNotRemindAgain = 2131558591;
    /**
     * Done (2131558592) and TapDone (2131559122) are separate values 530 apart; matching on one in
     * a switch will not catch the other.
     */
    public static final int Done = 2131558592;
    public static final int DonnotAttachSameObject = 2131558593;
    public static final int Download = 2131558594;
    public static final int Downloaded = 2131558595;
    public static final int Downloading = 2131558596;
    public static final int DraftSettings = 2131558597;
    public static final int DragHandler = 2131558598;
    public static final int DrawCloud = 2131558599;
    public static final int DrawColorText = 2131558600;
    public static final int DrawFreeline = 2131558601;
    public static final int DrawText = 2131558602;
    public static final int DrawingSwitcher = 2131558603;
    public static final int DrawingTools = 2131558604;
    public static final int DrawingUnits = 2131558605;
    public static final int Edit = 2131558607;
    public static final int EditAttributeText = 2131558608;
    public static final int EditImageText = 2131558610;
    public static final int EditOrSaveSetting = 2131558613;
    public static final int EditText = 2131558615;
    public static final int Empty = 2131558618;
    public static final int EmptyPassword = 2131558620;
    public static final int EmptyUserName = 2131558621;
    public static final int EnableAnnotationImage = 2131558622;
    /**
     * EndPoint is 2131558625 and EndingPoint is 2131558626, adjacent but not equal, so each must
     * be named where it is meant.
     */
    public static final int EndPoint = 2131558625;
    public static final int EndingPoint = 2131558626;
    public static final int EnterLayerName = 2131558628;
    public static final int EnterViewModeText = 2131558634;
    public static final int EraseText = 2131558635;
    /**
     * The Export entries from Export (2131558643) to ExportToPLOT (2131558654) are twelve
     * consecutive values, and Exporting follows at 2131558656 after a skip of one. Because each
     * field is a constant variable with a distinct value, all of them can serve as case labels in
     * one switch without a duplicate-label error.
     */
    public static final int Export = 2131558643;
    public static final int ExportFileFailed = 2131558644;
    public static final int ExportFileSuccessful = 2131558645;
    public static final int ExportLocation = 2131558646;
    public static final int ExportOption = 2131558647;
    public static final int ExportTo = 2131558648;
    public static final int ExportToDWF = 2131558649;
    public static final int ExportToH = 2131558650;
    public static final int ExportToJPG = 2131558651;
    public static final int ExportToOBJ = 2131558652;
    public static final int ExportToPDF = 2131558653;
    public static final int ExportToPLOT = 2131558654;
    public static final int Exporting = 2131558656;
    public static final int Extents = 2131558657;
    public static final int FailSaveFile = 2131558664;
    public static final int FailedDownload = 2131558667;
    public static final int FailedUpload = 2131558668;
    /**
     * February is 2131558670, lower than January at 2131558750, because the listing runs by name;
     * the same holds for the weekdays, with Friday at 2131558699 well below Monday at 2131558819.
     */
    public static final int February = 2131558670;
    public static final int Feet = 2131558671;
    public static final int FileExist = 2131558672;
    public static final int FileExistTip = 2131558673;
    public static final int FileInfo = 2131558674;
    public static final int FileModifiedTime = 2131558676;
    public static final int FileName = 2131558677;
    public static final int FileNameNotAllow = 2131558678;
    public static final int FileNameTooLong = 2131558679;
    public static final int FileNotExist = 2131558680;
    public static final int FileNotFounded = 2131558681;
    public static final int FileOperation = 2131558682;
    public static final int FileShare = 2131558683;
    public static final int FileSize = 2131558684;
    public static final int FileSizeTooLarge = 2131558685;
    public static final int FileType = 2131558686;
    public static final int FileVersion = 2131558687;
    public static final int FillAngle = 2131558688;
    public static final int FirstPairOfPoints = 2131558690;
    public static final int FolderExist = 2131558691;
    public static final int FolderNameNotAllow = 2131558693;
    public static final int FolderNameTooLong = 2131558694;
    public static final int Font = 2131558695;
    public static final int Format = 2131558696;
    public static final int Freeline = 2131558698;
    /**
     * Friday is the first weekday in this listing; Monday, Saturday, Sunday, Thursday, Tuesday and
     * Wednesday follow at 2131558819, 2131559011, 2131559112, 2131559134, 2131559141 and
     * 2131559214, so a day-of-week lookup needs its own table of these names.
     */
    public static final int Friday = 2131558699;
    public static final int FromCamera = 2131558701;
    public static final int FromLibrary = 2131558702;
    public static final int FromLocal = 2131558703;
    public static final int FullMatch = 2131558704;
    public static final int GetFirstSrcPt = 2131558705;
    public static final int GetFirstTargetPt = 2131558706;
    public static final int GetSecondSrcPt = 2131558708;
    public static final int GetSecondTargetPt = 2131558709;
    public static final int Gigameters = 2131558710;
    public static final int GlobalScaleFactor = 2131558712;
    public static final int GoSetting = 2131558715;
    public static final int GoTo = 2131558716;
    public static final int Hectometers = 2131558722;
    public static final int Help = 2131558723;
    public static final int HorMirrorText = 2131558725;
    public static final int HorizontalEquidistant = 2131558726;
    public static final int Image = 2131558729;
    public static final int Import = 2131558730;
    public static final int InDrawing = 2131558731;
    /**
     * Inch (2131558732) and Inches (2131558733) are two separate constants one apart, as are
     * Millimeter and Millimeters further on; code choosing a singular or plural label has to
     * reference the intended one explicitly.
     */
    public static final int Inch = 2131558732;
    public static final int Inches = 2131558733;
    public static final int InputPaletteName = 2131558740;
    public static final int InsPoint = 2131558741;
    public static final int InsertBlockFailed = 2131558742;
    public static final int InsertIntoBlockText = 2131558743;
    public static final int IntersecPoint = 2131558744;
    public static final int InvalidateLayerName = 2131558747;
    /**
     * January, at 2131558750, holds neither the lowest nor the highest month value; June
     * (2131558753) and July (2131558752) even appear in reverse of calendar order.
     */
    public static final int January = 2131558750;
    public static final int July = 2131558752;
    public static final int June = 2131558753;
    public static final int Kilometers = 2131558754;
    public static final int Landscape = 2131558756;
    public static final int LayerExist = 2131558758;
    public static final int LayerListTools = 2131558759;
    public static final int LayerText = 2131558760;
    public static final int LayeringTools = 2131558761;
    public static final int Layout = 2131558762;
    public static final int LayoutText = 2131558763;
    public static final int LeaderText = 2131558764;
    public static final int LeftAlign = 2131558766;
    public static final int LightYears = 2131558767;
    public static final int LineText = 2131558768;
    public static final int LinearDimensionText = 2131558769;
    public static final int Linetype = 2131558770;
    public static final int LinetypeSetting = 2131558771;
    public static final int LoadingXref = 2131558774;
    public static final int LocalDrawings = 2131558775;
    public static final int LocalResources = 2131558777;
    public static final int Location = 2131558778;
    public static final int LoginPCTips = 2131558782;
    public static final int LostConnection = 2131558791;
    public static final int MagnifierTips = 2131558792;
    public static final int ManuallySpecify = 2131558793;
    public static final int March = 2131558794;
    public static final int MatchCase = 2131558795;
    public static final int May = 2131558796;
    public static final int MeasureText = 2131558797;
    public static final int Measurements = 2131558798;
    public static final int MeasuringTools = 2131558799;
    public static final int Meters = 2131558803;
    public static final int Microinches = 2131558804;
    public static final int Microns = 2131558805;
    public static final int MidPoint = 2131558806;
    public static final int Miles = 2131558807;
    /**
     * Millimeter is 2131558808 and Millimeters 2131558809; see Inch and Inches above for the same
     * split between two close names.
     */
    public static final int Millimeter = 2131558808;
    public static final int Millimeters = 2131558809;
    public static final int Mils = 2131558810;
    public static final int MirrorLine = 2131558812;
    public static final int MirrorText = 2131558813;
    public static final int ModelingTools = 2131558815;
    public static final int Modify = 2131558816;
    public static final int Monday = 2131558819;
    public static final int Move = 2131558821;
    public static final int MoveText = 2131558824;
    public static final int MultipleCopy = 2131558829;
    public static final int MultipleObjectAlignment = 2131558830;
    public static final int MyLibrary = 2131558832;
    public static final int Name = 2131558833;
    public static final int Nanometers = 2131558834;
    public static final int NearPoint = 2131558835;
    public static final int NewFileUnit = 2131558837;
    public static final int No = 2131558842;
    public static final int NoAuthOperation = 2131558845;
    public static final int NoBlockDefinition = 2131558846;
    public static final int NoConnection = 2131558847;
    public static final int NoRemoteDeivce = 2131558849;
    public static final int NoThanks = 2131558850;
    public static final int NodePoint = 2131558852;
    public static final int None = 2131558853;
    public static final int NotAllowInsertImage = 2131558855;
    public static final int NotDownloaded = 2131558856;
    public static final int NotLatest = 2131558858;
    public static final int NotSave = 2131558860;
    public static final int NotWifiState = 2131558861;
    public static final int NotWifiStateConfirmDoSomething = 2131558862;
    public static final int November = 2131558867;
    public static final int NumberOfItems = 2131558869;
    public static final int OBJPromt = 2131558870;
    /**
     * OK is 2131558871; with Cancel, Yes and No above and below, none of the answer constants is
     * adjacent to another, so there is no range check that identifies them as a group.
     */
    public static final int OK = 2131558871;
    public static final int Object = 2131558873;
    public static final int October = 2131558874;
    public static final int OffineExecuteError = 2131558877;
    public static final int Open = 2131558879;
    public static final int OpenAutosaveTips = 2131558880;
    public static final int OpenOther = 2131558882;
    public static final int OpenWithoutSaving = 2131558883;
    public static final int OperationTooManyFiles = 2131558884;
    public static final int OrthoMode = 2131558885;
    public static final int OrthoModeSummary = 2131558886;
    public static final int OsnapExtension = 2131558887;
    public static final int OverUserSpace = 2131558888;
    public static final int Overwrite = 2131558889;
    public static final int PDFShare = 2131558890;
    /**
     * PM at 2131558891 pairs with AM at 2131558400; a time formatter choosing between them by hour
     * must reference both names.
     */
    public static final int PM = 2131558891;
    public static final int PaletteCreated = 2131558894;
    public static final int PaletteDeleted = 2131558895;
    public static final int PaletteNameExited = 2131558896;
    public static final int PaletteNameNotAllow = 2131558897;
    public static final int PaletteSyncDisabled = 2131558898;
    public static final int PaletteSyncEnabled = 2131558899;
    public static final int PaperSize = 2131558900;
    public static final int ParallelPoint = 2131558901;
    public static final int Parsecs = 2131558902;
    public static final int PerPoint = 2131558908;
    public static final int PermissionDeclaration = 2131558910;
    public static final int PermissionPromtPrefix = 2131558911;
    public static final int PermissionRejected = 2131558912;
    public static final int PicShare = 2131558917;
    public static final int PickPhotoPermissionPromt = 2131558918;
    public static final int Playing = 2131558920;
    public static final int PlotArea = 2131558922;
    public static final int PlotOrientation = 2131558923;
    public static final int PlotStyle = 2131558924;
    public static final int Point = 2131558925;
    public static final int PointAlignment = 2131558926;
    public static final int PolarTrack = 2131558927;
    public static final int PolarTrackSummary = 2131558928;
    public static final int PolylineText = 2131558929;
    public static final int Portrait = 2131558930;
    public static final int PositionText = 2131558931;
    public static final int Precision = 2131558932;
    /**
     * PressToRecord (2131558939) and ReleaseToStop (2131558979) are 40 apart with other names
     * between them, so code toggling between these two states names both rather than offsetting
     * one.
     */
    public static final int PressToRecord = 2131558939;
    public static final int Previous = 2131558940;
    public static final int PrintFailed = 2131558942;
    public static final int Printer = 2131558943;
    public static final int QuadPoint = 2131558954;
    public static final int RadiusDimensionText = 2131558957;
    public static final int RasterImageText = 2131558958;
    public static final int ReadOnly = 2131558963;
    public static final int RecordAudio = 2131558964;
    public static final int RecordPermissionPromt = 2131558965;
    public static final int RecordPlayErrorPromt = 2131558966;
    public static final int RecordTips = 2131558967;
    public static final int RecordTooShort = 2131558968;
    public static final int Recording = 2131558969;
    public static final int RecordingCompleted = 2131558970;
    public static final int RectangleText = 2131558971;
    public static final int RectangularArray = 2131558972;
    public static final int RefSharePromt = 2131558974;
    public static final int RegenText = 2131558975;
    public static final int Region = 2131558976;
    public static final int RelativePosition = 2131558978;
    public static final int ReleaseToStop = 2131558979;
    public static final int Rename = 2131558991;
    public static final int RenameLayer = 2131558993;
    public static final int RequestExpired = 2131558995;
    public static final int RequestTimeout = 2131558996;
    public static final int Resolution = 2131558997;
    public static final int Retry = 2131558999;
    public static final int RevCloud = 2131559000;
    public static final int RightAlign = 2131559001;
    public static final int RotateItemsWhenCopying = 2131559002;
    public static final int RotateText = 2131559003;
    public static final int RotationAngle = 2131559004;
    public static final int RowOffset = 2131559005;
    public static final int Rows = 2131559006;
    /**
     * Saturday is 2131559011, sitting between SampleDrawings (2131559010) and Save (2131559012)
     * only because of name order.
     */
    public static final int SampleDrawings = 2131559010;
    public static final int Saturday = 2131559011;
    public static final int Save = 2131559012;
    public static final int SaveAndClose = 2131559013;
    public static final int SaveAndOpen = 2131559014;
    public static final int SaveAndShare = 2131559015;
    public static final int SaveAs = 2131559016;
    public static final int SaveAsAndClose = 2131559017;
    public static final int SaveAsAndOpen = 2131559018;
    public static final int SaveDrawing = 2131559020;
    public static final int SavePhoto = 2131559022;
    public static final int SaveSuccess = 2131559023;
    public static final int SaveType = 2131559024;
    /**
     * ScaleFactor (2131559025), GlobalScaleFactor (2131558712) and SpecifyScaleFactor (2131559101)
     * share a word in their names but are three unrelated values.
     */
    public static final int ScaleFactor = 2131559025;
    public static final int ScaleObjects = 2131559026;
    public static final int ScaleText = 2131559027;
    public static final int Search = 2131559029;
    public static final int SearchText = 2131559032;
    public static final int SecondPairOfPoints = 2131559033;
    public static final int SelectArc = 2131559036;
    public static final int SelectArcOrCircle = 2131559037;
    public static final int SelectDevice = 2131559038;
    public static final int SelectExportOption = 2131559039;
    public static final int SelectFolder = 2131559040;
    public static final int SelectPalette = 2131559042;
    public static final int SelectPlotArea = 2131559043;
    public static final int SelectTools = 2131559044;
    public static final int SendToFriends = 2131559045;
    public static final int September = 2131559046;
    public static final int SettingPermissionPromt = 2131559055;
    public static final int Share = 2131559056;
    public static final int ShareArea = 2131559057;
    public static final int ShareContent = 2131559058;
    public static final int ShareFileContent = 2131559061;
    public static final int ShareFileSubject = 2131559062;
    public static final int ShareImageContent = 2131559063;
    public static final int ShareImageSubject = 2131559064;
    public static final int ShareSubject = 2131559066;
    public static final int ShareUnSavePromt = 2131559068;
    public static final int ShareWithoutSave = 2131559069;
    public static final int ShowActualLineWeight = 2131559070;
    public static final int ShowLineWidth = 2131559071;
    public static final int SimulateMouse = 2131559072;
    public static final int SimulateMouseSummary = 2131559073;
    public static final int SmartPenText = 2131559078;
    public static final int SmartVoice = 2131559079;
    public static final int Snap = 2131559080;
    public static final int SnapSetting = 2131559081;
    public static final int SnapSummary = 2131559082;
    public static final int SoExpried = 2131559083;
    public static final int SourcePoint = 2131559085;
    /**
     * SpecifyAttachObject through SpecifyThirdPoint run without a break from 2131559086 to
     * 2131559103, eighteen values in a row. The run ends because the names do, not because of any
     * limit, so adding a new name inside it shifts nothing in the Java code, but its value need
     * not continue the pattern.
     */
    public static final int SpecifyAttachObject = 2131559086;
    public static final int SpecifyAttachPoint = 2131559087;
    public static final int SpecifyAttachRegion = 2131559088;
    public static final int SpecifyBasePoint = 2131559089;
    public static final int SpecifyCenterPoint = 2131559090;
    public static final int SpecifyDefiningPoint = 2131559091;
    public static final int SpecifyDimensionLine = 2131559092;
    public static final int SpecifyEndPoint = 2131559093;
    public static final int SpecifyFistCorner = 2131559094;
    public static final int SpecifyFistPoint = 2131559095;
    public static final int SpecifyInsertionPoint = 2131559096;
    public static final int SpecifyNextPoint = 2131559097;
    public static final int SpecifyOtherCorner = 2131559098;
    public static final int SpecifyRadius = 2131559099;
    public static final int SpecifyRotationAngle = 2131559100;
    public static final int SpecifyScaleFactor = 2131559101;
    public static final int SpecifySecondPoint = 2131559102;
    public static final int SpecifyThirdPoint = 2131559103;
    public static final int StartPoint = 2131559107;
    public static final int StartpenMode = 2131559108;
    public static final int StorageSpace = 2131559110;
    public static final int Style = 2131559111;
    /**
     * Sunday is 2131559112, the highest of the weekday values except Thursday, Tuesday and
     * Wednesday, which follow at 2131559134, 2131559141 and 2131559214.
     */
    public static final int Sunday = 2131559112;
    public static final int SunlightMode = 2131559113;
    public static final int SunlightModeStatement = 2131559114;
    public static final int Syncing = 2131559118;
    public static final int TanPoint = 2131559121;
    public static final int TapDone = 2131559122;
    public static final int TapToContinue = 2131559123;
    public static final int TargetPoint = 2131559124;
    public static final int Text = 2131559126;
    public static final int TextEditor = 2131559127;
    public static final int TextHeight = 2131559128;
    public static final int TextText = 2131559130;
    public static final int ThreeAndAbove = 2131559133;
    public static final int Thursday = 2131559134;
    public static final int Tips = 2131559136;
    public static final int ToggleLinetypeFile = 2131559138;
    public static final int Tools3dLimitPromt = 2131559139;
    public static final int TopAlign = 2131559140;
    public static final int Tuesday = 2131559141;
    public static final int TurnLeft45Degree = 2131559143;
    public static final int TurnRight45Degree = 2131559145;
    public static final int TwoAndAbove = 2131559147;
    public static final int TypeNumericalValue = 2131559148;
    public static final int TypeTextHere = 2131559149;
    public static final int UnfoundApp = 2131559164;
    public static final int UnfoundFonts = 2131559165;
    public static final int UnfoundFontsTips = 2131559166;
    public static final int UnfoundXrefs = 2131559167;
    public static final int UnhandledException = 2131559168;
    public static final int UnitSettingStatement = 2131559169;
    public static final int Unitless = 2131559170;
    public static final int Untitled = 2131559174;
    public static final int Upload = 2131559180;
    public static final int UploadImageFail = 2131559182;
    public static final int Uploaded = 2131559184;
    public static final int Uploading = 2131559185;
    public static final int UploadingImage = 2131559186;
    public static final int UploadingProgress = 2131559187;
    public static final int VerMirrorText = 2131559194;
    public static final int VerticalCenter = 2131559195;
    public static final int VerticalEquidistant = 2131559196;
    /**
     * ViewMode through ViewmodeTools are consecutive from 2131559200 to 2131559208; ViewmodeTools,
     * with a lower-case m, still sorts after ViewText because lower-case letters come after
     * upper-case ones in character order.
     */
    public static final int ViewMode = 2131559200;
    public static final int ViewMode2D = 2131559201;
    public static final int ViewMode3DSolid = 2131559202;
    public static final int ViewMode3DWireframe = 2131559203;
    public static final int ViewModeRegen = 2131559204;
    public static final int ViewModeZoomExtents = 2131559205;
    public static final int ViewNewFile = 2131559206;
    public static final int ViewText = 2131559207;
    public static final int ViewmodeTools = 2131559208;
    public static final int VolumeZoom = 2131559209;
    public static final int VolumeZoomSummary = 2131559210;
    public static final int Wednesday = 2131559214;
    public static final int Window = 2131559220;
    public static final int WrongServerErrorType = 2131559222;
    public static final int Yards = 2131559223;
    public static final int Yes = 2131559224;
    /**
     * The names from ZWAboutKey (2131559226) to ZWVolumeZoomKey (2131559258) share a prefix and
     * suffix but their values skip, for example 2131559230 to 2131559233 and 2131559242 to
     * 2131559251, so a loop over this group must list its members by name.
     */
    public static final int ZWAboutKey = 2131559226;
    public static final int ZWAnnotationImageKey = 2131559227;
    public static final int ZWAutosaveIntervalKey = 2131559229;
    public static final int ZWAutosaveKey = 2131559230;
    public static final int ZWCoordinatedSystemKey = 2131559233;
    public static final int ZWDefaultDrawingUnitKey = 2131559234;
    public static final int ZWDefaultSaveVersionKey = 2131559235;
    public static final int ZWFastViewKey = 2131559236;
    public static final int ZWOrthoModeKey = 2131559240;
    public static final int ZWPolarTrackKey = 2131559241;
    public static final int ZWPrecisionKey = 2131559242;
    public static final int ZWSimulateMouseKey = 2131559251;
    public static final int ZWSnapKey = 2131559252;
    public static final int ZWSnapModeKey = 2131559253;
    public static final int ZWSunlightModeKey = 2131559254;
    public static final int ZWUpdateApp = 2131559256;
    public static final int ZWVolumeZoomKey = 2131559258;
    /**
     * ZipFileFailed (2131559259) comes after the ZW names because a lower-case i sorts after an
     * upper-case W, and it is the last upper-case-initial name before the lower-case ones start.
     */
    public static final int ZipFileFailed = 2131559259;
    /**
     * The abc_ names from here to abc_toolbar_collapse_description are one unbroken run of 27
     * values, 2131559260 to 2131559286, with no step other than one.
     */
    public static final int abc_action_bar_home_description = 2131559260;
    public static final int abc_action_bar_up_description = 2131559261;
    public static final int abc_action_menu_overflow_description = 2131559262;
    public static final int abc_action_mode_done = 2131559263;
    public static final int abc_activity_chooser_view_see_all = 2131559264;
    public static final int abc_activitychooserview_choose_application = 2131559265;
    public static final int abc_capital_off = 2131559266;
    public static final int abc_capital_on = 2131559267;
    public static final int abc_menu_alt_shortcut_label = 2131559268;
    public static final int abc_menu_ctrl_shortcut_label = 2131559269;
    public static final int abc_menu_delete_shortcut_label = 2131559270;
    public static final int abc_menu_enter_shortcut_label = 2131559271;
    public static final int abc_menu_function_shortcut_label = 2131559272;
    public static final int abc_menu_meta_shortcut_label = 2131559273;
    public static final int abc_menu_shift_shortcut_label = 2131559274;
    public static final int abc_menu_space_shortcut_label = 2131559275;
    public static final int abc_menu_sym_shortcut_label = 2131559276;
    public static final int abc_prepend_shortcut_label = 2131559277;
    public static final int abc_search_hint = 2131559278;
    public static final int abc_searchview_description_clear = 2131559279;
    public static final int abc_searchview_description_query = 2131559280;
    public static final int abc_searchview_description_search = 2131559281;
    public static final int abc_searchview_description_submit = 2131559282;
    public static final int abc_searchview_description_voice = 2131559283;
    public static final int abc_shareactionprovider_share_with = 2131559284;
    public static final int abc_shareactionprovider_share_with_application = 2131559285;
    public static final int abc_toolbar_collapse_description = 2131559286;
    /**
     * app_name is 2131559307, 21 above the end of the abc_ run at 2131559286, which again shows
     * that neighbouring names need not hold neighbouring values.
     */
    public static final int app_name = 2131559307;
    public static final int appbar_scrolling_view_behavior = 2131559308;
    public static final int bottom_sheet_behavior = 2131559310;
    public static final int character_counter_content_description = 2131559311;
    public static final int character_counter_pattern = 2131559312;
    public static final int fab_transformation_scrim_behavior = 2131559359;
    public static final int fab_transformation_sheet_behavior = 2131559360;
    public static final int formOtherApp = 2131559364;
    public static final int hide_bottom_view_on_scroll_behavior = 2131559365;
    public static final int messenger_send_button_text = 2131559377;
    public static final int mtrl_chip_close_icon_content_description = 2131559379;
    /**
     * The passcode_ names cover ten consecutive values, 2131559380 to 2131559389, and
     * password_toggle_content_description and the four path_ names extend the unbroken run to
     * 2131559394.
     */
    public static final int passcode_change_passcode = 2131559380;
    public static final int passcode_enter_old_passcode = 2131559381;
    public static final int passcode_enter_passcode = 2131559382;
    public static final int passcode_manage = 2131559383;
    public static final int passcode_preference_title = 2131559384;
    public static final int passcode_re_enter_passcode = 2131559385;
    public static final int passcode_set = 2131559386;
    public static final int passcode_turn_off = 2131559387;
    public static final int passcode_turn_on = 2131559388;
    public static final int passcode_wrong_passcode = 2131559389;
    public static final int password_toggle_content_description = 2131559390;
    public static final int path_password_eye = 2131559391;
    public static final int path_password_eye_mask_strike_through = 2131559392;
    public static final int path_password_eye_mask_visible = 2131559393;
    public static final int path_password_strike_through = 2131559394;
    public static final int search_menu_title = 2131559403;
    /**
     * This holds the largest value in the table, 2131559406. All values are positive and lie
     * between 2131558400 and 2131559406, a span of 1006, so each fits in an int but would be cut
     * short if stored in a short or char; the top value is still 15,926,241 below
     * Integer.MAX_VALUE (2147483647).
     */
    public static final int status_bar_notification_info_overflow = 2131559406;

    /**
     * Being private, the constructor keeps outside code from creating instances; the empty body
     * does nothing, since no instance field exists to set.
     */
    private R$string()
    {
    }
}
