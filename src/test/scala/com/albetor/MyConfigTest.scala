/*
 * Checks that envOrElseConfig returns ELASTICSEARCH_SEARCH_PORT over the configured 9200, yet
 * throws for a key absent from the configuration.
 */
package com.albetor

import com.typesafe.config.ConfigException
import org.junit.Assert._
import org.junit.Test

class MyConfigTest {

  @Test def aKeyIsReadFromApplicationConf(): Unit =
    assertEquals(sys.env.getOrElse("ELASTICSEARCH_SEARCH_PORT", "9200"),
      new MyConfig().envOrElseConfig("elasticsearch.search.Port"))

  // HOME is set, and the configuration has no "home" key.
  @Test(expected = classOf[ConfigException.Missing])
  def aKeyMissingFromTheConfigurationThrowsEvenWithItsVariableSet(): Unit = {
    // Without HOME set, the variable side would go untested.
    assertTrue(sys.env.contains("HOME"))
    new MyConfig().envOrElseConfig("home")
  }
}
