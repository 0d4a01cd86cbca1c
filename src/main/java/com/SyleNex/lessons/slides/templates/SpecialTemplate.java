package com.SyleNex.lessons.slides.templates;

/**
 * Names the template of a hand-written slide: CASlideLoader does not read its data but loads the
 * slide class chosen by the lesson and slide number (CASlideLoader.getBuiltInSlide).
 */
public class SpecialTemplate {
}
