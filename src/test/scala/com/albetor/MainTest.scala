/*
 * Feeds Main three stdin lines: one that is not JSON, one whose instance has no slash, and one
 * valid record. The test checks that only the valid record reaches stdout and that both failing
 * lines are echoed to stderr.
 */
package com.albetor

import org.junit.Assert._
import org.junit.Test

import java.io.{ByteArrayInputStream, ByteArrayOutputStream}

class MainTest {

  @Test def printsTheFieldsOfEachRecordAndReportsTheOnesThatFail(): Unit = {
    val id = TestNode.unique()
    TestNode.seed("nokiatoplog_4g", "enb_distname" -> s"PLMN-PLMN/MRBTS-$id", "site_name" -> s"XPR$id")
    val good = s"""{"nbiObjectInstance":"PLMN-PLMN/MRBTS-$id","nbiPerceivedSeverity":"5","nbiAlarmId":"$id",""" +
      """"nbiAdditionalText":"texto","nbiSpecificProblem":"problema"}"""
    val noSlash = good.replace(s"PLMN-PLMN/MRBTS-$id", "MRBTS")
    val (out, err) = (new ByteArrayOutputStream, new ByteArrayOutputStream)
    val stdin = System.in
    // System.in is swapped here and restored in the finally, so later tests keep the real stream.
    System.setIn(new ByteArrayInputStream(s"não é json\n$noSlash\n$good\n".getBytes("UTF-8")))
    try Console.withOut(out)(Console.withErr(err)(Main.main(Array())))
    finally System.setIn(stdin)

    // Severity "5" maps to OK with code 0.
    assertEquals(s"OK\t$id\tXPR$id\t0\tENB.NOK.PR\ttexto\tproblema", out.toString("UTF-8").split("\n").last)
    val errors = err.toString("UTF-8")
    assertTrue(errors, errors.contains("não é json") && errors.contains(noSlash))
  }
}
