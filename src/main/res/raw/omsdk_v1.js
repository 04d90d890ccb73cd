// Placeholder: the measurement vendor's service script can't be had here.
