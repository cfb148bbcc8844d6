package com.albetor

import com.typesafe.config.ConfigFactory

/**
  * Classe para leitura de arquivo de configuração
  *
  * @param fileNameOption opção de nome do arquivo de configuração
  */
class MyConfig(fileNameOption: Option[String] = None) extends Serializable {
  /**
   * None loads the default application configuration, while Some(file) loads that named resource
   * instead.
   */
  val config = fileNameOption.fold(ConfigFactory.load())(file => ConfigFactory.load(file))

  /**
    * Método responsável por ler as variáveis de ambientes
    *
    * @param name nome parâmetro de entrada
    * @return retorna  variável de ambiente ou arquivo de configuração
    */
  def envOrElseConfig(name: String): String = {
    import scala.util.Properties.{envOrElse => getOrElse}
    // The environment name is the key upper-cased with dots turned into underscores, so
    // elasticsearch.search.IP becomes ELASTICSEARCH_SEARCH_IP. The config lookup runs even when
    // that variable is set, so the key must also exist in the configuration.
    getOrElse(name.toUpperCase.replaceAll("\\.", "_"), config.getString(name))
  }

  /**
    * Método para leitura de configuração
    *
    * @param termo chave para leitura da variável de configuração e variável de ambiente
    * @return variável de ambiente ou de configuração
    */
  def getConfig(termo: String) = config.getConfig(termo)
}
