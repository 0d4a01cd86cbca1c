/*
 * Wraps an int that callers change in place through the arithmetic and update methods and read
 * through value().
 */
package com.SyleNex.common;

public class MutableInteger {
  public int number;

  public MutableInteger(int number) {
    this.number = number;
  }

  public void add(int i) {
    number = number + i;
  }

  /**
   * Integer division truncates toward zero, and divideBy(0) throws ArithmeticException.
   */
  public void divideBy(int i){
	  number = number / i;
  }
  
  @Override
  public boolean equals(Object object) {    
    if (object instanceof MutableInteger) { 
      MutableInteger mutableObject = (MutableInteger)object;
      return mutableObject.value() == this.value();
    } else if (object instanceof Integer) {
      Integer integerObject = (Integer)object; 
      return integerObject.intValue() == this.value();
    } else {
      return super.equals(object);
    }
  }

  public void minus(int i) {
    number = number - i;
  }
  
  public void multiply(int i){
	  number = number * i;
  }
  
  @Override
  public String toString() {
    return String.valueOf(value());
  }

  public void updateValue(int i) {
    this.number = i;
  }

  public int value() {
    return number;
  }
}
