/*
 * Turns one JSON alarm record into a seven-element list. The constructor reads the object
 * instance, severity and alarm id once, and toProtocolSMNP reads two more fields and maps the
 * severity. getNetName picks a 2G, 3G or 4G branch, and formatNokia queries Elastic to build a
 * dotted resource string, which is then split into a three-part prefix and a name.
 */
package com.albetor

import org.json4s._
import org.json4s.native.JsonMethods._
import org.slf4j.LoggerFactory

import scala.util.{Failure, Success, Try}

class Transformation(records: String) extends Serializable {

  val nbiObjectInstance: String = getInfoFromJson("nbiObjectInstance", records)
  val nbiPerceivedSeverity: String = getInfoFromJson("nbiPerceivedSeverity", records)
  val nbiAlarmId: String = getInfoFromJson("nbiAlarmId", records)

  // This fails when the instance has no second "/" segment, but it only prints a message, so
  // construction still succeeds.
  checkNbiObjectInstance(nbiObjectInstance) match {
    case Success(_) => formatNbiObject(nbiObjectInstance)
    case Failure(exception) => println(s"Valor do nbiObj está inconsistente: $exception")
  }

  def getInfoFromJson(field: String, item: String): String = {
    val jsonObject = parse(item)
    implicit val formats: DefaultFormats.type = DefaultFormats
    // reads the given top-level field as a string
    (jsonObject \ field).extract[String]
  }

  def checkNbiObjectInstance(jsonObjInstance: String):Try[String] = {
    Try(jsonObjInstance.split("/")(1))
  }

  /**
   * Keeps at most the first three "/" segments, and a leading "/" gives an empty first one, so
   * "/BSC-1/BCF-2/BTS-3" becomes "/BSC-1/BCF-2".
   */
  def formatNbiObject(jsonObjInstance: String): String = {
    val objInstance = jsonObjInstance.split("/")
    if(objInstance.length>3){
      objInstance.slice(0,3).mkString("/")
    }
    else{
      objInstance.mkString("/")
    }
  }
  /**
   * Tests the nbiObjectInstance field, not the argument, in the order BSC, RNC, MRBTS, so the
   * first match wins. topName only feeds the error message.
   */
  def getNetName(nbiObjKey: String): String ={

    val topName = formatNbiObject(nbiObjKey).split("/")(1)

    if(nbiObjectInstance.contains("BSC")){
      formatNokia("2G", "bsc", "nokiatoplog_2g")
    }
    else if(nbiObjectInstance.contains("RNC")){
      formatNokia("3G", "rnc", "nokiatoplog_3g")
    }
    else if(nbiObjectInstance.contains("MRBTS")){
      formatNokia("4G", "enb", "nokiatoplog_4g")
    }
    else{
      throw new Exception(s"Valor da Topologia não encontrada em 2G, 3G ou 4G - Valor: $topName")
    }

  }

  def isSite(nbiObjValue: String, networkName: String): String ={
    // Exactly two segments marks a top-level element: "/RNC-5" splits into "" and "RNC-5", giving
    // "rnc_distname".
    if(nbiObjValue.split("/").length == 2) networkName+"_"+"distname"
    else "site_distname"
  }

  def formatNokia(networkType: String, networkName: String, elasticIndex: String): String = {

    val nbiObjKey = isSite(nbiObjectInstance, networkName)
    val elasticKeys = if (networkType == "4G") List("site_name")
    else List(s"${networkName}_name", "site_name")
    val fromElastic: List[String] = new Elastic().getElasticData(elasticIndex, nbiObjKey, formatNbiObject(nbiObjectInstance), elasticKeys, nbiPerceivedSeverity, nbiAlarmId)
    val log = LoggerFactory.getLogger("HorasS1-formatNokia")
    log.info("fromElastic " + fromElastic)
    // For 4G the district code is characters 4-5 when the first value contains "ES0", and
    // characters 1-2 otherwise.
    val distcTop4G = if (fromElastic.head contains "ES0") fromElastic.head.slice(4, 6)
    else fromElastic.head.slice(1, 3)
    val networkUpper = networkName.toUpperCase()

    networkType match{
      case "4G" => networkName match {
        case "enb" => networkUpper + ".NOK." + distcTop4G + "." + fromElastic.head
      }
      case "2G" | "3G" => {
        nbiObjKey match {
          case "bsc_distname" => networkUpper + ".NOK." + fromElastic.head.slice(3, 5) + "." + fromElastic.head
          case "rnc_distname" => networkUpper + ".NOK." + fromElastic.head.slice(3, 5) + "." + fromElastic.head
          // 2G and 3G request two keys, so fromElastic(1) holds the site name here.
          case "site_distname" => if (networkType == "3G") "NDB" + ".NOK." + fromElastic.head.slice(3, 5) + "." + fromElastic.head + "." + fromElastic(1)
          else "BTS" + ".NOK." + fromElastic.head.slice(3, 5) + "." + fromElastic.head + "." + fromElastic(1)
        }
      }
      case _ => null
    }
  }
  /**
   * Known codes become a label and a numeric status, with "5" mapped to "OK" and "0", and any
   * other code is repeated as both.
   */
  def formatNbiPerceivedSeverity(nbiPerceivedSeverity:String):List[String] ={
    nbiPerceivedSeverity match {
      case "1" => List("PROBLEM","1")
      case "2" => List("WARNING","2")
      case "5" => List("OK","0")
      case _ => List(nbiPerceivedSeverity,nbiPerceivedSeverity)
    }
  }

  def toProtocolSMNP: List[Any] = {

    val nbiAdditionalText = getInfoFromJson("nbiAdditionalText", records)
    val nbiSpecificProblem = getInfoFromJson("nbiSpecificProblem", records)
    val perceivedSeverityFormat = formatNbiPerceivedSeverity(nbiPerceivedSeverity)
    val resourceFormatted = getNetName(nbiObjectInstance)
    // "BTS.NOK.XY.A.B" gives the name "A.B" and the prefix "BTS.NOK.XY", and slice clamps the
    // oversized upper bound.
    val resourceName = resourceFormatted.split("\\.").slice(3,resourceFormatted.length).mkString(".")
    val resourcePrefix = resourceFormatted.split("\\.").slice(0,3).mkString(".")

    List(perceivedSeverityFormat.head,nbiAlarmId,resourceName,perceivedSeverityFormat(1),resourcePrefix,nbiAdditionalText,nbiSpecificProblem)
  }

}
