/*
 * Holds only public static final String constants, each naming a node in a web service reply,
 * grouped by method under a shared prefix. Several groups reuse the same value, such as "Id",
 * "Name", "Beg", "Time" or "Stt", so constants from different groups with equal values are
 * interchangeable, and changing one leaves the others as they are. Because they are compile-time
 * constants, their values are inlined into the classes that use them, so a changed value takes
 * effect only after those classes are recompiled too.
 */
package br.com.vallenex.android.webservices;

/**
 * Every member is static, so the constants are read through the class name and no instance is
 * needed.
 */
public class MaxlineNodes {

	//Nodes - LoginEx
	public static final String LOGINEX_ID         = "Id";
	/**
	 * Node names are matched as exact, case-sensitive strings, so "Name" and "name" would be
	 * different nodes.
	 */
	public static final String LOGINEX_NAME       = "Name";
	public static final String LOGINEX_SUPERVISOR = "Supervisor";
	public static final String LOGINEX_CELL       = "Cell";
	/**
	 * LOGINEX_BEG and LOGINEX_END have the same values as ALARMSEX_BEG and ALARMSEX_END, and "Beg"
	 * recurs in the status and alarm groups below.
	 */
	public static final String LOGINEX_BEG        = "Beg";
	public static final String LOGINEX_END        = "End";
	public static final String LOGINEX_MATR       = "Matr";
	public static final String LOGINEX_WARN       = "Warn";
	/**
	 * LOGINEX_LONG, LOGINEX_LAT and LOGINEX_RADIUS are the only LoginEx names that no other group
	 * shares.
	 */
	public static final String LOGINEX_LONG       = "Long";
	public static final String LOGINEX_LAT        = "Lat";
	public static final String LOGINEX_RADIUS     = "Radius";
	
	//Nodes - GetAlarmsEx
	public static final String ALARMSEX_ALARMSEX = "AlarmsEx";
	/**
	 * ALARMSEX_ALARMSEX is the only constant in this group whose value matches the group's own
	 * name, "AlarmsEx"; the rest are the short node names that follow.
	 */
	public static final String ALARMSEX_ID       = "Id";
	public static final String ALARMSEX_DSC      = "Dsc";
	public static final String ALARMSEX_SEV      = "Sev";
	public static final String ALARMSEX_BEG      = "Beg";
	public static final String ALARMSEX_END      = "End";
	/**
	 * "SOTp" and "SOTm" differ only in their last letter, so they are easy to swap by mistake;
	 * GETTECHS_SOTM has the same value as ALARMSEX_SOTM.
	 */
	public static final String ALARMSEX_SOTP     = "SOTp";
	public static final String ALARMSEX_SOTM     = "SOTm";
	public static final String ALARMSEX_TYPE     = "Type";
	public static final String ALARMSEX_QTY      = "Qty";
	public static final String ALARMSEX_MAT      = "Mat";
	public static final String ALARMSEX_MIN      = "Min";
	public static final String ALARMSEX_PRO      = "Pro";
	public static final String ALARMSEX_TERM     = "Term";
	public static final String ALARMSEX_NAME     = "Name";
	
	//Nodes - GetVersao
	public static final String VERSAO_VERSAO = "Versao";
	/**
	 * "Data_Limite" and "Invalidar_Outras" are the only values in the class that contain
	 * underscores.
	 */
	public static final String VERSAO_DATA = "Data_Limite";
	public static final String VERSAO_INV = "Invalidar_Outras";
	

	//Nodes - GetTexts
	public static final String GETTEXTSEX_TYPE       = "Type";
	/**
	 * These use the GETTEXTSEX prefix, and GETTEXTSEX_TYPE and GETTEXTSEX_ID share their values
	 * with the matching ALARMSEX and ALARMACTIONSEX constants.
	 */
	public static final String GETTEXTSEX_ID         = "Id";
	public static final String GETTEXTSEX_ACTIONTEXT = "ActionText";
	public static final String GETTEXTSEX_TEXT       = "Text";
	
	//Nodes - GetTechsDate
	public static final String GETTECHS_NAME = "Name";
	/**
	 * GETTECHS_IMPC, IMPS, PRDC and PRDS have the same values as the GETPRODUCTION constants with
	 * those suffixes.
	 */
	public static final String GETTECHS_ID   = "Id";
	public static final String GETTECHS_STT  = "Stt";
	public static final String GETTECHS_TECH = "Tech";
	public static final String GETTECHS_IMPC = "ImpC";
	public static final String GETTECHS_IMPS = "ImpS";
	public static final String GETTECHS_PRDC = "PrdC";
	public static final String GETTECHS_PRDS = "PrdS";
	public static final String GETTECHS_SOTM = "SOTm";
	public static final String GETTECHS_WARN = "Warn";
	public static final String GETTECHS_STHR = "StHr";
	public static final String GETTECHS_MATR = "Matr";
	public static final String GETTECHS_QTBA = "QtBA";
	public static final String GETTECHS_TIME = "Time";
	public static final String GETTECHS_TERM = "Term";
	public static final String GETTECHS_GOAL = "Goal";
	
	//Nodes - GetProduction
	public static final String GETPRODUCTION_GETPROD = "GetProd";
	/**
	 * Except for GETPRODUCTION_GETPROD, every value in this group has four characters, ending in C
	 * or S in pairs such as "TdyC" and "TdyS".
	 */
	public static final String GETPRODUCTION_PRDS    = "PrdS";
	public static final String GETPRODUCTION_IMPS    = "ImpS";
	public static final String GETPRODUCTION_SOOS    = "SooS";
	public static final String GETPRODUCTION_TDYC    = "TdyC";
	public static final String GETPRODUCTION_TDYS    = "TdyS";
	public static final String GETPRODUCTION_OVRC    = "OvrC";
	public static final String GETPRODUCTION_OVRS    = "OvrS";
	public static final String GETPRODUCTION_QUEU    = "Queu";
	public static final String GETPRODUCTION_PRDC    = "PrdC";
	public static final String GETPRODUCTION_IMPC    = "ImpC";
	public static final String GETPRODUCTION_SOOC    = "SooC";
	public static final String GETPRODUCTION_FUTC    = "FutC";
	public static final String GETPRODUCTION_FUTS    = "FutS";
	
	//Nodes - GetProductionDet
	public static final String GETPRODUCTIONDETAILS_GETPRODDET = "GetProdDet";
	/**
	 * "Dsc" and "Dsc2" are distinct nodes, and "Dsc" is also the value of ALARMSEX_DSC and
	 * ALARMACTIONSEX_DSC.
	 */
	public static final String GETPRODUCTIONDETAILS_PRD        = "Prd";
	public static final String GETPRODUCTIONDETAILS_STT        = "Stt";
	public static final String GETPRODUCTIONDETAILS_STTM       = "StTm";
	public static final String GETPRODUCTIONDETAILS_STSP       = "StSp";
	public static final String GETPRODUCTIONDETAILS_DUED       = "DueD";
	public static final String GETPRODUCTIONDETAILS_SOID       = "SoId";
	public static final String GETPRODUCTIONDETAILS_TERM       = "Term";
	public static final String GETPRODUCTIONDETAILS_TECH       = "Tech";
	public static final String GETPRODUCTIONDETAILS_IDTECH     = "IdTech";
	public static final String GETPRODUCTIONDETAILS_TIME       = "Time";
	public static final String GETPRODUCTIONDETAILS_END        = "End";
	public static final String GETPRODUCTIONDETAILS_TYPE       = "Type";
	public static final String GETPRODUCTIONDETAILS_DSC2       = "Dsc2";
	public static final String GETPRODUCTIONDETAILS_DSC        = "Dsc";
	
	//Nodes - GetSoStatus
	public static final String GETSOSTATUS_STATUS = "Status";
	/**
	 * The GetSoStatus and GetTechStatus groups have identical values, "Status", "Stt", "Time" and
	 * "Beg", one for one.
	 */
	public static final String GETSOSTATUS_STT    = "Stt";
	public static final String GETSOSTATUS_TIME   = "Time";
	public static final String GETSOSTATUS_BEG    = "Beg";
	
	//Nodes - GetTechStatus
	public static final String GETTECHSTATUS_STATUS = "Status";
	public static final String GETTECHSTATUS_STT    = "Stt";
	public static final String GETTECHSTATUS_TIME   = "Time";
	public static final String GETTECHSTATUS_BEG    = "Beg";
	
	//Nodes - GetSoTechs
	public static final String GETSOTECHS_SOTECH = "SOTech";
	/**
	 * GETSOTECHS_TECH and GETSOTECHS_TIME equal GETTECHS_TECH and GETTECHS_TIME; "SOTech" and
	 * "Curr" appear only here.
	 */
	public static final String GETSOTECHS_TECH    = "Tech";
	public static final String GETSOTECHS_TIME   = "Time";
	public static final String GETSOTECHS_CURR    = "Curr";
	
	//Nodes - GetSoAlarms
	public static final String GETSOALARMS_SOALARMS = "SoAlarms";
	/**
	 * GETSOALARMS_TIME and GETSOALARMS_BEG have the same values as the status groups' TIME and
	 * BEG.
	 */
	public static final String GETSOALARMS_ALARM = "Alarm";
	public static final String GETSOALARMS_TIME   = "Time";
	public static final String GETSOALARMS_BEG    = "Beg";
	
	//Nodes - GetTechAlarms
	public static final String GETTECHALARMS_SOALARMS = "SoAlarms";
	/**
	 * The GetTechAlarms group has the same four values as GetSoAlarms, including "SoAlarms" for
	 * GETTECHALARMS_SOALARMS.
	 */
	public static final String GETTECHALARMS_ALARM = "Alarm";
	public static final String GETTECHALARMS_TIME   = "Time";
	public static final String GETTECHALARMS_BEG    = "Beg";
	
	//Nodes - GetAreasEx
	public static final String GETAREASEX_AREASEX = "AreasEx";
	/**
	 * "UpId", "IdArea" and "Id" are three distinct node names, so each must be read with its own
	 * constant.
	 */
	public static final String GETAREASEX_CODE    = "Code";
	public static final String GETAREASEX_LEVEL   = "Level";
	public static final String GETAREASEX_NAME    = "Name";
	public static final String GETAREASEX_UPID   = "UpId";
	public static final String GETAREASEX_IDAREA    = "IdArea";
	public static final String GETAREASEX_ID    = "Id";
	
	//Nodes - GetAlarmActionsEx
	public static final String ALARMACTIONSEX_ID     = "Id";
	/**
	 * ALARMACTIONSEX_DT, "Dt", is the one value in this group that no other group uses.
	 */
	public static final String ALARMACTIONSEX_TYPE   = "Type";
	public static final String ALARMACTIONSEX_ACTION = "Action";
	public static final String ALARMACTIONSEX_DSC    = "Dsc";
	public static final String ALARMACTIONSEX_DT     = "Dt";
}
