package com.albetor

import org.apache.http.client.methods.{HttpGet, HttpPost}
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.DefaultHttpClient
import org.joda.time.DateTime
import org.json4s.JsonAST.{JArray, JString}
import org.json4s._
import org.json4s.JsonDSL._
import org.json4s.jackson.JsonMethods.{compact, parse, render}
import org.slf4j.LoggerFactory

import java.net.URLEncoder

import scala.io.Source

/**
  * Métodos relacionados ao elasticsearch
  */
class Elastic extends Serializable {

  /**
    * Método responsável por fazer get de dados no elasticsearch
    *
    * @param elasticIndex Index a ser utilizado pesquisa
    * @param nbiObjKey    Key utilizada para pesquisa no elasticsearch
    * @param nbiObjValue  Variável utilizada para pesquisa no elasticsearch
    * @return Json com resultado da pesquisa
    */
  def getFromElastic(elasticIndex: String, nbiObjKey: String, nbiObjValue: String): JsonInput = {

    val myConfig = new MyConfig

    // Endereço do elasticsearch
    val elasticIP = myConfig.envOrElseConfig("elasticsearch.search.IP")
    val elasticPort = myConfig.envOrElseConfig("elasticsearch.search.Port")

    val log = LoggerFactory.getLogger("HorasS1-getFromElastic")

    log.info("[*] elasticIndex:" + elasticIndex)
    log.info("[*] nbiObjKey:" + nbiObjKey)
    log.info("[*] nbiObjValue:" + nbiObjValue)

    //Pesquisa para obter json do elasticsearch
    val query = nbiObjKey + ":\"" + escapePhrase(nbiObjValue) + "\""
    // The phrase is escaped before it is wrapped in quotes, then the whole query is URL-encoded.
    // For example, key k and value a"b become k:"a\"b" before encoding.
    val getElatic = s"http://$elasticIP:$elasticPort/$elasticIndex/logs/_search?q=" + URLEncoder.encode(query, "UTF-8")

    log.info("[*] getElatic:" + getElatic)

    val request = new HttpGet(getElatic)
    // Faz get requisição para obter não se está salvo no elasticsearch
    val httpClient = new DefaultHttpClient

    val httpResponse = httpClient.execute(request)
    val entity = httpResponse.getEntity
    val content = entity.getContent
    // Recebe como input stream transforma e salva na variável response
    val response = try Source.fromInputStream(content).getLines.mkString finally { content.close(); httpClient.close() }

    log.info("[*] response:" + response)

    response
  }

  /**
    * Método responsável por pegar os dados do elasticsearch quando encontrados
    * e postar dados quando não encontrados
    *
    * @param elasticIndex            Index á utilizar na pesquisa de dados no elasticsearch
    * @param nbiObjKey               Key á utilizar na pesquisa no elasticsearch
    * @param nbiObjValue             Value á utilizar na pesquisa no elasticsearch
    * @param elasticKeys             Variáveis á serem procuradas no resultado do elasticsearch
    * @param nbiPerceivedSeverity    Gravidade do erro nbi
    * @param nbiAlarmId              Id do alarme nbi
    * @return output                Valores encontrados no elasticsearch
    */
  def getElasticData(elasticIndex: String, nbiObjKey: String, nbiObjValue: String, elasticKeys: List[String], nbiPerceivedSeverity: String, nbiAlarmId: String) = {

    val log = LoggerFactory.getLogger("HorasS1-getElasticData")

    elasticKeys.foreach(r => log.info("[*] elasticKeys:" + r))

    val response = getFromElastic(elasticIndex, nbiObjKey, nbiObjValue)

    //Cria json
    val jsonObject = parse(response)
    // The cast throws ClassCastException if the response body is not a JSON object.
    val elasticJson = jsonObject.asInstanceOf[JObject]
    // With one hit this path yields a JString, with several a JArray, and with no hits JNothing. A
    // missing key in every hit also yields JNothing.
    val distnameJsonSource = elasticJson \ "hits" \ "hits" \ "_source" \ nbiObjKey

    // Se a leitura do dado originário no elasticsearch for vazia post no elastic
    if (distnameJsonSource == JNothing) {
      // When nothing matches, an alarm document is posted and the caller gets an empty list rather
      // than an exception.
      postElasticData(nbiAlarmId, nbiObjValue, nbiPerceivedSeverity)
      List[String]()
    }
    else {
      val distnameJson = formatJValues(distnameJsonSource)
      // Teste para pegar erro
      try {
        log.info(s"[*] dist_name: ${distnameJson.values}")
      } catch {
        case ex: Exception =>
          log.info("[*] dist_name: hits Empty")
      }

      // Only the first hit's value is compared, and it must equal nbiObjValue exactly. Otherwise
      // the result is empty even though the search returned hits.
      if (distnameJson.values.equals(nbiObjValue)) {

        log.info("Passou aqui")
        // Extrai variáveis do Json utilizando como input o elasticKeys
        if (elasticKeys.length == 2) {
          val nameSource = elasticJson \ "hits" \ "hits" \ "_source" \ elasticKeys.head
          val siteNameSource = elasticJson \ "hits" \ "hits" \ "_source" \ elasticKeys(1)
          // A key absent from the hit becomes "" through the JNothing case.
          val name = formatJValues(nameSource).values.toString
          val siteName = formatJValues(siteNameSource).values.toString
          List(name, siteName)
        }
        else {
          val siteNameSource = elasticJson \ "hits" \ "hits" \ "_source" \ elasticKeys.head
          val siteName = formatJValues(siteNameSource).values.toString
          List(siteName)
        }
      }
      else List[String]()
    }
  }

  /**
    * Método responsável por postar dados no elasticsearch
    *
    * @param nbiAlarmIdNotFound          Variável a ser posta referente id do alarme
    * @param nbiObjectInstanceNotFound   Variável a ser posta referente ao nbiObjectInstance
    * @param nbiPerceivedSeverityNotFound Variável á ser posta referente ao nbiPerceivedSeverity
    */
  def postElasticData(nbiAlarmIdNotFound: String, nbiObjectInstanceNotFound: String, nbiPerceivedSeverityNotFound: String) = {

    val myConfig = new MyConfig

    // Endereço do elasticsearch
    val elasticIP = myConfig.envOrElseConfig("elasticsearch.search.IP")
    val elasticPort = myConfig.envOrElseConfig("elasticsearch.search.Port")

    val log = LoggerFactory.getLogger("HorasS1-postElasticData")

    val postElatic = s"http://$elasticIP:$elasticPort/nokia_errors/doc"
    log.info("[*] nbiAlarmId:" + nbiAlarmIdNotFound)
    log.info("[*] nbiOjectInstance:" + nbiObjectInstanceNotFound)
    log.info("[*] nbiPerceivedSeverity:" + nbiPerceivedSeverityNotFound)
    val post = new HttpPost(postElatic)
    post.addHeader("Content-type", "application/json")
    post.addHeader("Accept", "application/json")
    val httpClient = new DefaultHttpClient

    //Json a ser postado caso não seja encontrado no elastic
    val nbiObjValueNotFound =
    ("timestamp" -> s"${DateTime.now}") ~
      ("nbiAlarmId" -> s"$nbiAlarmIdNotFound") ~
      ("nbiObjectInstance" -> s"$nbiObjectInstanceNotFound") ~
      ("nbiPerceivedSeverity" -> s"$nbiPerceivedSeverityNotFound")

    // The timestamp is the local DateTime.now in ISO 8601 form, with its offset.
    post.setEntity(new StringEntity(compact(render(nbiObjValueNotFound))))
    val response = try httpClient.execute(post) finally httpClient.close()
    log.info("[*] postStatus:" + response.getStatusLine)
  }

  /**
    * Método responsável por formatar Jstring
    *
    * @param value Jstring não formatado
    * @return Jstring formatado
    */
  def formatJValues(value: Any): JString = value match {
    // Only the first element of an array is used, and a non-string element throws
    // ClassCastException. Types not matched here, such as numbers or objects, throw MatchError.
    case jArray: JArray => jArray(0).asInstanceOf[JString]
    case jString: JString => jString
    case JNothing => JString("")
  }

  /**
   * Backslashes must be doubled before quotes are escaped. In the other order, a"b becomes a\\"b
   * and the quote closes the phrase early.
   */
  private def escapePhrase(value: String): String =
    value.replace("\\", "\\\\").replace("\"", "\\\"")


}
