package com.albetor

import org.apache.http.client.methods.{HttpGet, HttpPost, HttpUriRequest}
import org.apache.http.entity.{ContentType, StringEntity}
import org.apache.http.impl.client.HttpClients
import org.apache.http.util.EntityUtils
import org.json4s._
import org.json4s.jackson.JsonMethods.{compact, parse, render}

import java.net.URLEncoder

import scala.util.Random

/**
  * Acesso de teste ao elasticsearch iniciado por scripts/elasticsearch
  */
object TestNode {

  private val myConfig = new MyConfig
  private val base = s"http://${myConfig.envOrElseConfig("elasticsearch.search.IP")}:${myConfig.envOrElseConfig("elasticsearch.search.Port")}"

  /** Sufixo numérico único a cada chamada, para que novas execuções no mesmo nó não se cruzem */
  def unique(): String = (100000000 + Random.nextInt(900000000)).toString

  /**
    * Método responsável por gravar um documento de topologia já visível para pesquisa
    *
    * @param index  Index do documento
    * @param fields Campos do documento
    */
  def seed(index: String, fields: (String, String)*): Unit =
    request(new HttpPost(s"$base/$index/logs?refresh=true") {
      setEntity(new StringEntity(compact(render(JObject(fields.map { case (k, v) => k -> JString(v) }: _*))), ContentType.APPLICATION_JSON))
    })

  /**
    * Método responsável por pesquisar documentos de um index depois de atualizá-lo
    *
    * @param index Index pesquisado
    * @param query Consulta no formato chave:"valor"
    * @return _source dos documentos encontrados
    */
  def search(index: String, query: String): List[JValue] = {
    request(new HttpPost(s"$base/$index/_refresh"))
    val response = parse(request(new HttpGet(s"$base/$index/_search?q=" + URLEncoder.encode(query, "UTF-8"))))
    (response \ "hits" \ "hits").children.map(_ \ "_source")
  }

  /**
    * Método responsável por contar as conexões http abertas no nó
    *
    * @return conexões abertas, contando a desta consulta
    */
  def openConnections(): BigInt = {
    val JInt(open) = (parse(request(new HttpGet(s"$base/_nodes/stats/http"))) \ "nodes").children.head \ "http" \ "current_open"
    open
  }

  private def request(request: HttpUriRequest): String = {
    val client = HttpClients.createDefault()
    try EntityUtils.toString(client.execute(request).getEntity, "UTF-8") finally client.close()
  }
}
