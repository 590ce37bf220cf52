package com.zalmelin.client;

/*
 * TODO passer par des methodes propres.
 * 
 * Par exemple :
 * interface Workable connait getWorkflowId ...
 * interface Numerotable a getStudentNumber et getNumber
 * interface Searchable a une methode search ou getSubjectToSearch
 * interface Selectable a une metode isPicked ou contain on presence de l'index
 * interface MessagePoppable contient getMessage ...
 */

public interface Printable extends Searchable{

}
