package com.albetor

import scala.io.Source
import scala.util.{Failure, Success, Try}

/**
  * Ponto de entrada: transforma registros de alarme lidos da entrada padrão em campos SNMP
  */
object Main {

  /**
    * Método responsável por ler um registro json por linha da entrada padrão e imprimir seus campos
    * separados por tab; o erro de um registro vai para a saída de erro e a leitura continua
    *
    * @param args argumentos de linha de comando (não utilizados)
    */
  def main(args: Array[String]): Unit = {
    Source.stdin.getLines.foreach { line =>
      Try(new Transformation(line).toProtocolSMNP) match {
        case Success(fields) => println(fields.mkString("\t"))
        case Failure(exception) => Console.err.println(s"[*] registro com erro: $line - $exception")
      }
    }
  }
}
