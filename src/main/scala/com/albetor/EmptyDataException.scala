package com.albetor

/**
  * Exceção para valor inexistente no elasticsearch
  */
class EmptyDataException extends RuntimeException("valor não existe dentro do elasticsearch") {

}
