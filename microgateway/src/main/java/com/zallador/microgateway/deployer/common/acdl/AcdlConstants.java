/*
 * Collects the constants shared by ACDL asset handling: the file extension, namespace URIs, a
 * timestamp pattern, build and install property keys, and two enums. SAGApplicationNs gives each
 * product an abbreviation used in asset IDs and a full namespace URI built from one of two
 * prefixes. SAGAssetType pairs one SAGApplicationNs with an ACDL type string. Its methods chain
 * getType into getPrefix into generateTypeID to build IDs such as "BPM:Process.myProcess". As
 * interface members, all fields here are implicitly public static final.
 */
package com.zallador.microgateway.deployer.common.acdl;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Constants class for ACDL assets
 *
 */
public interface AcdlConstants {
	/**
	 * File extension for acdl file.
	 */
	public static final String ACDL_EXT = ".acdl";

	/**
	 * ACDL NS
	 */
	public static final String ACDL_NAMESPACE = "http://namespaces.zallador.com/acdl/1.0";

	/**
	 * Holds the same text as WEBMETHODS_NAMESPACE_PREFIX; the SAGApplicationNs constructor builds
	 * namespaces from WEBMETHODS_NAMESPACE_PREFIX, not from this constant.
	 */
	public final static String NAMESPACE_PREFIX = "http://namespaces.zallador.com/webMethods/";
	public static final String WEBMETHODS_NAMESPACE_PREFIX = "http://namespaces.zallador.com/webMethods/";
	/**
	 * The SAGApplicationNs constructor picks this prefix for DES alone.
	 */
	public static final String IOT_NAMESPACE_PREFIX = "http://namespaces.zallador.com/IoTAnalytics/";

	/**
	 * Timestamp format
	 */
	public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/** Version of the build. **/
	public static final String BUILDINFO_VERSION = "build.version";
	/** Timestamp of the build. **/
	public static final String BUILDINFO_TIMESTAMP = "build.timestamp";

	/** "sag.install.dir" System property. */
	public static final String INSTALL_DIR_PROP = "sag.install.dir";

	/** The build directory of the project. */
	public static final String BUILD_OUTPUT_DIR_PROP = "build.output.dir";
	/** The src directory of the project. */
	public static final String BUILD_SRC_DIR_PROP = "build.source.dir";
	/** The projects directory for the project. */
	public static final String BUILD_SRC_PROJECT_DIR_PROP = "build.source.project.dir";


	/** enum for SAG product namespaces */
	public static enum SAGApplicationNs {
		/**
		 * The display name matches the constant name for every entry except OPTIMIZE, whose
		 * display name is "Optimize". Code that keys on name() and code that uses getDisplayName
		 * or toString therefore see different text for this one entry.
		 */
		OPTIMIZE("Optimize"),
		BPM("BPM"), Broker("Broker"), IS("IS"), MWS("MWS"), TN("TN"), RULES("RULES"), RULESMWS("RULESMWS"), EDA("EDA"), APIPORTAL(
				"APIPORTAL"), UniversalMessaging("UniversalMessaging"), AppPlatform("AppPlatform"), AgileApps("AgileApps"),
		MFT("MFT"),
		APIGateway("APIGateway"),
		DES("DES"),
		CC("CC");

		/**
		 * Abbreviation that starts every asset ID of this namespace, before the colon.
		 */
		private String displayName;
		/**
		 * Computed once in the constructor as prefix plus display name, so it is fixed from class
		 * loading on.
		 */
		private String fullNamespace;

		/**
		 * For DES the result is IOT_NAMESPACE_PREFIX followed by "DES"; for BPM it is
		 * WEBMETHODS_NAMESPACE_PREFIX followed by "BPM". The test compares the display name, so it
		 * depends on DES keeping "DES" as its display name.
		 */
		private SAGApplicationNs(final String displayName) {
			this.displayName = displayName;
			// DES lives in the IoT Analytics namespace, all others in the webMethods namespace
			if ("DES".equals(displayName)) {
				this.fullNamespace = AcdlConstants.IOT_NAMESPACE_PREFIX + displayName;
			} else {
				this.fullNamespace = AcdlConstants.WEBMETHODS_NAMESPACE_PREFIX + displayName;
			}
		}

		public String getDisplayName() {
			return displayName;
		}

		/**
		 * Produces the namespace part of an asset ID, e.g. "BPM:" for BPM and "Optimize:" for
		 * OPTIMIZE, which SAGAssetType.getPrefix then extends with the type.
		 */
		public String getNsAbbrColon() {
			return getDisplayName() + ":";
		}

		@JsonValue
		public String getFullNs() {
			return fullNamespace;
		}

		/**
		 * Returns the display name, not name(), so string concatenation and logging show
		 * "Optimize" for OPTIMIZE.
		 */
		@Override
		public String toString() {
			return getDisplayName();
		}
	}

	/**
	 * The asset types in ACDL.
	 */
	public static enum SAGAssetType {
		/**
		 * Each entry names its namespace and the type string used in the asset ID. The same type
		 * string can appear under several namespaces, e.g. "User" under IS and MWS or "Policy"
		 * under APIPORTAL and APIGateway, so only the namespace part of the ID tells such assets
		 * apart.
		 */
		IS_TASK(SAGApplicationNs.IS, "Task"),
		/**
		 * An empty type string makes getType return "", so IDs of this kind are just "IS:"
		 * followed by the asset name, with no type segment; IS_NSASSET works the same way.
		 */
		IS_PORT(SAGApplicationNs.IS, ""),
		IS_USER(SAGApplicationNs.IS, "User"),
		IS_GROUP(SAGApplicationNs.IS, "Group"),
		IS_ACL(SAGApplicationNs.IS, "Acl"),
		IS_PROPERTY(SAGApplicationNs.IS, "ISProperty"),
		IS_NSASSET(SAGApplicationNs.IS, ""),

		MWS_PORTLET(SAGApplicationNs.MWS, "Portlet"),
		MWS_CAFAPP(SAGApplicationNs.MWS, "CAFApp"),
		MWS_COMPONENT(SAGApplicationNs.MWS, "Component"),
		MWS_ROLE(SAGApplicationNs.MWS, "Role"),
		MWS_SKIN(SAGApplicationNs.MWS, "Skin"),
		MWS_USER(SAGApplicationNs.MWS, "User"),
		MWS_REALM(SAGApplicationNs.MWS, "Realm"),
		MWS_RENDERER(SAGApplicationNs.MWS, "Renderer"),
		MWS_RULE_SHELL(SAGApplicationNs.MWS, "Rule.shell"),
		MWS_RULE_SKIN(SAGApplicationNs.MWS, "Rule.skin"),
		MWS_RULE_STARTPAGE(SAGApplicationNs.MWS, "Rule.startpage"),
		MWS_RULE_RENDER(SAGApplicationNs.MWS, "Rule.render"),
		MWS_RULE_LOGIN(SAGApplicationNs.MWS, "Rule.login"),
		MWS_RULE_LOCALE(SAGApplicationNs.MWS, "Rule.locale"),
		MWS_RULE_TASK(SAGApplicationNs.MWS, "Rule.task"),
		MWS_TASK(SAGApplicationNs.MWS, "Task"),
		MWS_TASK_DEF(SAGApplicationNs.MWS, "TaskDefinition"),
		MWS_GROUP(SAGApplicationNs.MWS, "Group"),
		MWS_DIRECTORY(SAGApplicationNs.MWS, "Directory"),
		MWS_DATASOURCE(SAGApplicationNs.MWS, "Datasource"),
		MWS_SHELL(SAGApplicationNs.MWS, "Shell"),
		MWS_CALENDAR(SAGApplicationNs.MWS, "Calendar"),
		MWS_FOLDER(SAGApplicationNs.MWS, "Folder"),
		MWS_SEARCH(SAGApplicationNs.MWS, "Search"),
		MWS_ACCESSPRIVILEGE(SAGApplicationNs.MWS, "AccessPrivilege"),
		MWS_FUNCPRIVILEGE(SAGApplicationNs.MWS, "FuncPrivilege"),
		MWS_RUNTIMECONFIG(SAGApplicationNs.MWS, "RuntimeConfig"),
		MWS_CERTIFICATE(SAGApplicationNs.MWS, "Certificate"),

		OPTIMIZE_PROCESSCONFIG(SAGApplicationNs.OPTIMIZE, "OptimizeProcessConfig"),
		OPTIMIZE_EVENTMAP(SAGApplicationNs.OPTIMIZE, "OptimizeEventMap"),
		OPTIMIZE_RULE(SAGApplicationNs.OPTIMIZE, "OptimizeRule"),
		OPTIMIZE_DATAFILTER(SAGApplicationNs.OPTIMIZE, "OptimizeDataFilter"),
		OPTIMIZE_DIMENSION(SAGApplicationNs.OPTIMIZE, "OptimizeDimension"),
		OPTIMIZE_HIERARCHY(SAGApplicationNs.OPTIMIZE, "OptimizeHierarchy"),
		OPTIMIZE_CUSTOMTREE(SAGApplicationNs.OPTIMIZE, "OptimizeCustomTree"),
		OPTIMIZE_ILINK(SAGApplicationNs.OPTIMIZE, "OptimizeILink"),
		OPTIMIZE_KPI(SAGApplicationNs.OPTIMIZE, "OptimizeKPI"),

		BPM_PROCESS(SAGApplicationNs.BPM, "Process"),

		RULES_PROJECT(SAGApplicationNs.RULES, "RuleProject"),
		RULES_RULESET(SAGApplicationNs.RULES, "RuleSet"),
		RULES_DATAMODEL(SAGApplicationNs.RULES, "RuleDataModel"),
		RULES_DECISIONENTITY(SAGApplicationNs.RULES, "RuleDecisionEntity"),
		RULES_DECISIONTABLE(SAGApplicationNs.RULES, "RuleDecisionTable"),
		RULES_ACTION(SAGApplicationNs.RULES, "RuleAction"),

		EDA_XSD(SAGApplicationNs.EDA, "XSD"),

		/**
		 * The NERV entries live in the EDA namespace, so their prefixes begin with "EDA:", e.g.
		 * "EDA:NERVRoute." for NERV_Route and "EDA:JavaArchive." for NERV_Java_Archive.
		 */
		NERV_Component(SAGApplicationNs.EDA, "NERVComponent"),

		NERV_Emit_Route(SAGApplicationNs.EDA, "NERVEmitRoute"),

		NERV_Consume_Route(SAGApplicationNs.EDA, "NERVConsumeRoute"),

		NERV_Java_Archive(SAGApplicationNs.EDA, "JavaArchive"),

		NERV_Route(SAGApplicationNs.EDA, "NERVRoute"),

		APIPORTAL_REST_API(SAGApplicationNs.APIPORTAL, "RestAPI"),
		APIPORTAL_REST_RESOURCE(SAGApplicationNs.APIPORTAL, "Resource"),
		APIPORTAL_REST_METHOD(SAGApplicationNs.APIPORTAL, "RestMethod"),
		APIPORTAL_STATUS_CODE(SAGApplicationNs.APIPORTAL, "StatusCode"),
		APIPORTAL_REQUEST_REPSONSE(SAGApplicationNs.APIPORTAL, "RequestResponse"),
		APIPORTAL_RESPONSE(SAGApplicationNs.APIPORTAL, "Response"),
		APIPORTAL_REST_PARAMETER(SAGApplicationNs.APIPORTAL, "Parameter"),
		APIPORTAL_SOAP_API(SAGApplicationNs.APIPORTAL, "SoapAPI"),
		APIPORTAL_SOAP_METHOD(SAGApplicationNs.APIPORTAL, "SoapMethod"),
		APIPORTAL_SOAP_MESSAGE(SAGApplicationNs.APIPORTAL, "SoapMessage"),
		APIPORTAL_ENDPOINT(SAGApplicationNs.APIPORTAL, "EndPoint"),
		APIPORTAL_FILE(SAGApplicationNs.APIPORTAL, "File"),
		APIPORTAL_PROPERTY(SAGApplicationNs.APIPORTAL, "Property"),
		APIPORTAL_USER_EXTENSION(SAGApplicationNs.APIPORTAL, "UserExenstion"),
		APIPORTAL_POLICY(SAGApplicationNs.APIPORTAL, "Policy"),
		APIPORTAL_CATEGORY(SAGApplicationNs.APIPORTAL, "Category"),
		APIPORTAL_SCOPE(SAGApplicationNs.APIPORTAL, "Scope"),
		APIPORTAL_ODATA_API(SAGApplicationNs.APIPORTAL, "ODataAPI"),
		APIPORTAL_ODATA_EDMOPERATION(SAGApplicationNs.APIPORTAL, "EdmOperation"),
		APIPORTAL_ODATA_EDMSTRUCTURALTYPE(SAGApplicationNs.APIPORTAL, "EdmStructuralType"),
		APIPORTAL_ODATA_EDMPROPERTY(SAGApplicationNs.APIPORTAL, "EdmProperty"),

		AppPlatform_WepApp(SAGApplicationNs.AppPlatform, "WebApp"),
		AppPlatform_JndiResource(SAGApplicationNs.AppPlatform, "JndiResource"),
		AppPlatform_Bundle(SAGApplicationNs.AppPlatform, "Bundle"),
		AppPlatform_Service(SAGApplicationNs.AppPlatform, "Service"),
		AppPlatform_Config(SAGApplicationNs.AppPlatform, "Config"),

		AgileApps_APPLICATION(SAGApplicationNs.AgileApps, "Application"),
		AgileApps_OBJECT(SAGApplicationNs.AgileApps, "Object"),
		AgileApps_REPORT(SAGApplicationNs.AgileApps, "Report"),
		/**
		 * AgileApps type strings may contain spaces, which are copied into IDs unchanged:
		 * AgileApps_WIDGETS_PAGE gives the prefix "AgileApps:Widgets Page.".
		 */
		AgileApps_WIDGETS_PAGE(SAGApplicationNs.AgileApps, "Widgets Page"),
		AgileApps_DOCUMENT(SAGApplicationNs.AgileApps, "Document"),
		AgileApps_LETTER_HEAD(SAGApplicationNs.AgileApps, "Letter Head"),
		AgileApps_EMAIL_TEMPLATES(SAGApplicationNs.AgileApps, "Email Templates"),
		AgileApps_FUNCTION(SAGApplicationNs.AgileApps, "Function"),
		AgileApps_COMPONENT(SAGApplicationNs.AgileApps, "Component"),
		AgileApps_PAGE(SAGApplicationNs.AgileApps, "Page"),
		AgileApps_CLASS(SAGApplicationNs.AgileApps, "Class"),
		AgileApps_RESOURCE(SAGApplicationNs.AgileApps, "Resource"),
		AgileApps_WEB_TAB(SAGApplicationNs.AgileApps, "Web Tab"),
		AgileApps_DATABASE_VIEW(SAGApplicationNs.AgileApps, "Database View"),
		AgileApps_SIDEBAR(SAGApplicationNs.AgileApps, "Sidebar"),
		AgileApps_ROLES(SAGApplicationNs.AgileApps, "Roles"),
		AgileApps_TEAMS(SAGApplicationNs.AgileApps, "Teams"),
		AgileApps_TEAM_DATA_SHARING(SAGApplicationNs.AgileApps, "Team Data Sharing"),
		AgileApps_MAPPING_PROFILE(SAGApplicationNs.AgileApps, "Mapping Profile"),
		AgileApps_TRANSLATION_WORKBENCH(SAGApplicationNs.AgileApps, "Translation Workbench"),
		AgileApps_SITE(SAGApplicationNs.AgileApps, "Site"),
		AgileApps_PACKAGE(SAGApplicationNs.AgileApps, "Package"),
		AgileApps_CUSTOM(SAGApplicationNs.AgileApps, "Custom"),
		AgileApps_PACKAGE_DATA_ITEM(SAGApplicationNs.AgileApps, "Package Data Item"),
		AgileApps_BUSINESS_HOURS_CALENDAR(SAGApplicationNs.AgileApps, "Business Hours Calendar"),
		AgileApps_WEB_AND_REST_SERVICES(SAGApplicationNs.AgileApps, "Web and REST Services"),

		APIGateway_API(SAGApplicationNs.APIGateway, "API"),
		APIGateway_Policy(SAGApplicationNs.APIGateway, "Policy"),
		APIGateway_PolicyAction(SAGApplicationNs.APIGateway, "PolicyAction"),
		APIGateway_Alias(SAGApplicationNs.APIGateway, "Alias"),
		APIGateway_Application(SAGApplicationNs.APIGateway, "Application"),
		APIGateway_Plan(SAGApplicationNs.APIGateway, "Plan"),
		APIGateway_Package(SAGApplicationNs.APIGateway, "Package"),
		APIGateway_Subscription(SAGApplicationNs.APIGateway, "Subscription"),
		APIGateway_AdministratorSetting(SAGApplicationNs.APIGateway, "AdministratorSetting"),
		APIGateway_Assertion(SAGApplicationNs.APIGateway, "Assertion"),
		APIGateway_PortalGateway(SAGApplicationNs.APIGateway, "PortalGateway"),
		APIGateway_ScopeData(SAGApplicationNs.APIGateway, "ScopeData"),
		APIGateway_PassmanData(SAGApplicationNs.APIGateway, "PassmanData"),
		
		/**
		 * DES types resolve to SAGApplicationNs.DES, whose full namespace uses
		 * IOT_NAMESPACE_PREFIX, yet their IDs still use the short form, e.g. "DES:DesEventType.".
		 */
		DES_ANNOTATION(SAGApplicationNs.DES, "DesAnnotation"),
		DES_EVENT_TYPE(SAGApplicationNs.DES, "DesEventType"),
		DES_EVENT_TYPE_INFO(SAGApplicationNs.DES, "DesEventTypeInfo");
	

		/**
		 * Namespace whose abbreviation leads every ID of this type; each declared entry supplies a
		 * non-null one.
		 */
		private SAGApplicationNs applicationNs;
		/**
		 * Type segment of the ID without the trailing dot; empty for IS_PORT and IS_NSASSET,
		 * non-null for every declared entry.
		 */
		private String acdlType;

		private SAGAssetType(final SAGApplicationNs ns, final String type) {
			this.applicationNs = ns;
			this.acdlType = type;
		}

		/**
		 * Return the type of the asset followed by a dot, e.g. "Process.", or an empty string if the type is empty.
		 *
		 * @return the string representation of the asset type.
		 */
		public String getType() {
			// The dot is added only for a non-empty type, so BPM_PROCESS yields "Process." while
			// IS_PORT yields "" instead of a lone ".".
			return acdlType.length() > 0 ? acdlType + "." : "";
		}

		/**
		 * Returns the prefix for the asset type.
		 *
		 * @return e.g. BPM:Process.
		 */
		public String getPrefix() {
			// Concatenates the namespace abbreviation with getType, e.g. RULES_RULESET gives
			// "RULES:" + "RuleSet." = "RULES:RuleSet.", and IS_NSASSET gives just "IS:".
			final StringBuilder sb = new StringBuilder(applicationNs.getNsAbbrColon());
			sb.append(getType());
			return sb.toString();
		}

		/**
		 * Generate the asset ID for an asset of this type. e.g. for type BPM_PROCESS, this method will return "BPM:Process.myProcess"
		 *
		 * @param assetName
		 *            the name of the asset to be included in the TypeID
		 * @return the TypeID string
		 */
		public String generateTypeID(final String assetName) {
			// The asset name is appended as is, with no check. For example, OPTIMIZE_KPI with "k1"
			// gives "Optimize:OptimizeKPI.k1", and a null name is appended as the text "null" by
			// string concatenation.
			return getPrefix() + assetName;
		}

		/**
		 * Return the type of the asset when in string format. e.g. RuleProject
		 *
		 * @return the ACDL xml attribute string representation of the asset type.
		 */
		public String getImplType() {
			// Returns the bare type with no namespace or dot; for the two IS entries with an empty
			// type it returns the empty string.
			return acdlType.length() > 0 ? acdlType : "";
		}

		/**
		 * Get the application namespace for this asset type.
		 *
		 * @return SAGApplicationNs
		 */
		public SAGApplicationNs getApplicationNs() {
			// Returns the namespace passed to the constructor, the same enum constant shared by
			// every asset type of that product.
			return applicationNs;
		}

	}
}
