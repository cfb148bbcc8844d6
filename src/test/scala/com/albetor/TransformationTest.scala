/*
 * Checks that Transformation resolves alarm records against seeded topology into seven fields:
 * severity label, alarm id, resource name, severity code, network label, additional text and
 * specific problem. It also covers the severity labels and the nokia_errors entry written for an
 * object missing from the topology.
 */
package com.albetor

import org.json4s._
import org.junit.Assert._
import org.junit.Test

class TransformationTest {

  /**
   * The defaults give severity 1 and alarm id 7767. stripMargin leaves a newline inside the JSON,
   * which JSON allows as whitespace between members.
   */
  private def record(instance: String, severity: String = "1", alarmId: String = "7767") =
    s"""{"nbiObjectInstance":"$instance","nbiPerceivedSeverity":"$severity","nbiAlarmId":"$alarmId",
       |"nbiAdditionalText":"texto","nbiSpecificProblem":"problema"}""".stripMargin

  private def fields(instance: String) = new Transformation(record(instance)).toProtocolSMNP

  @Test def controllersAndSitesOfEachNetwork(): Unit = {
    val id = TestNode.unique()
    TestNode.seed("nokiatoplog_2g", "bsc_distname" -> s"PLMN-PLMN/BSC-$id", "bsc_name" -> s"BSCSP$id")
    TestNode.seed("nokiatoplog_2g", "site_distname" -> s"PLMN-PLMN/BSC-$id/BCF-7", "bsc_name" -> s"BSCRJ$id",
      "site_name" -> s"SITE$id")
    TestNode.seed("nokiatoplog_3g", "rnc_distname" -> s"PLMN-PLMN/RNC-$id", "rnc_name" -> s"RNCMG$id")
    TestNode.seed("nokiatoplog_3g", "site_distname" -> s"PLMN-PLMN/RNC-$id/WBTS-5", "rnc_name" -> s"RNCBA$id",
      "site_name" -> s"NODEB$id")
    TestNode.seed("nokiatoplog_4g", "enb_distname" -> s"PLMN-PLMN/MRBTS-$id", "site_name" -> s"XPR$id")
    // The extra "1" keeps this distname distinct from the one above while still sharing the id.
    TestNode.seed("nokiatoplog_4g", "enb_distname" -> s"PLMN-PLMN/MRBTS-1$id", "site_name" -> s"XES0MG$id")

    def expected(resource: String, network: String) =
      List("PROBLEM", "7767", resource, "1", network, "texto", "problema")
    // The region suffix of the label comes from the name, so BSCSP gives SP.
    assertEquals(expected(s"BSCSP$id", "BSC.NOK.SP"), fields(s"PLMN-PLMN/BSC-$id"))
    // A site below a BCF keeps only the first three segments of the instance.
    assertEquals(expected(s"BSCRJ$id.SITE$id", "BTS.NOK.RJ"), fields(s"PLMN-PLMN/BSC-$id/BCF-7/BTS-9"))
    assertEquals(expected(s"RNCMG$id", "RNC.NOK.MG"), fields(s"PLMN-PLMN/RNC-$id"))
    // A site under an RNC is named controller.site and labelled NDB.
    assertEquals(expected(s"RNCBA$id.NODEB$id", "NDB.NOK.BA"), fields(s"PLMN-PLMN/RNC-$id/WBTS-5"))
    assertEquals(expected(s"XPR$id", "ENB.NOK.PR"), fields(s"PLMN-PLMN/MRBTS-$id"))
    // A name holding "ES0" takes its region from the fifth and sixth characters.
    assertEquals(expected(s"XES0MG$id", "ENB.NOK.MG"), fields(s"PLMN-PLMN/MRBTS-1$id"))
  }

  @Test def perceivedSeverityLabels(): Unit = {
    val transformation = new Transformation(record("PLMN-PLMN/BSC-1"))
    assertEquals(List("PROBLEM", "1"), transformation.formatNbiPerceivedSeverity("1"))
    assertEquals(List("WARNING", "2"), transformation.formatNbiPerceivedSeverity("2"))
    // Severity 5 becomes OK with code 0. An unlisted value such as 3 is passed through as both
    // fields.
    assertEquals(List("OK", "0"), transformation.formatNbiPerceivedSeverity("5"))
    assertEquals(List("3", "3"), transformation.formatNbiPerceivedSeverity("3"))
  }

  @Test def objectMissingFromTopologyIsRecordedInNokiaErrors(): Unit = {
    val id = TestNode.unique()
    try {
      new Transformation(record(s"PLMN-PLMN/RNC-$id", "2", id)).toProtocolSMNP
      fail("an object missing from the topology gives no fields")
    } catch {
      // Only NoSuchElementException counts as the expected failure; any other exception fails the
      // test.
      case _: NoSuchElementException =>
    }
    // The pattern requires exactly one error document for this alarm id; anything else raises a
    // MatchError.
    val List(error) = TestNode.search("nokia_errors", s"""nbiAlarmId:"$id"""")
    assertEquals(JString(s"PLMN-PLMN/RNC-$id"), error \ "nbiObjectInstance")
    assertEquals(JString("2"), error \ "nbiPerceivedSeverity")
  }
}
