/*
 * Tests Elastic against the TestNode node: a near-miss lookup, a value that needs JSON escaping,
 * and connection cleanup. The unique() suffixes keep documents from earlier runs from matching.
 */
package com.albetor

import org.json4s._
import org.json4s.jackson.JsonMethods.parse
import org.junit.Assert._
import org.junit.Test

class ElasticTest {

  @Test def aHitThatOnlyContainsTheValueIsNoMatch(): Unit = {
    val id = TestNode.unique()
    // The stored distname extends the searched one with "/BCF-3", so it contains the value without
    // equalling it.
    TestNode.seed("nokiatoplog_2g", "bsc_distname" -> s"PLMN-PLMN/BSC-$id/BCF-3", "bsc_name" -> s"BSCSP$id")
    val found = new Elastic().getElasticData("nokiatoplog_2g", "bsc_distname", s"PLMN-PLMN/BSC-$id",
      List("bsc_name", "site_name"), "1", id)
    assertEquals(Nil, found)
    // Such a near miss is not logged to nokia_errors either.
    assertEquals(Nil, TestNode.search("nokia_errors", s"""nbiAlarmId:"$id""""))
  }

  @Test def aValueWithQuoteAndBackslashIsFound(): Unit = {
    val value = s"""PLMN-PLMN/BSC-${TestNode.unique()}"a\\b"""
    TestNode.seed("nokiatoplog_2g", "bsc_distname" -> value)
    val response = parse(new Elastic().getFromElastic("nokiatoplog_2g", "bsc_distname", value))
    assertEquals(JString(value), response \ "hits" \ "hits" \ "_source" \ "bsc_distname")
  }

  @Test def lookupsAndPostsCloseTheirConnections(): Unit = {
    val before = TestNode.openConnections()
    (1 to 20).foreach(_ => new Elastic().getElasticData("nokiatoplog_2g", "bsc_distname",
      s"PLMN-PLMN/BSC-${TestNode.unique()}", List("bsc_name"), "1", "0"))
    // Polls up to 10 times, 100 ms apart, until the open connection count falls back to the
    // starting level.
    assertTrue((1 to 10).exists { _ => TestNode.openConnections() <= before || { Thread.sleep(100); false } })
  }
}
